/*
 * Runs works on a shared cached thread pool or, for queued works, on one Worker thread per queue
 * id, so works of one queue run one at a time in order. Work classes are registered by name
 * through findOne and built by reflection. start must run before queued submits, since it creates
 * the worker map, the timeout counts and the Watcher. The Watcher replaces Workers whose current
 * work overruns workTimeout, moving their waiting works to a fresh Worker and counting a timeout
 * for that class; submit drops classes past defaultTimeoutCount. Idle Workers are removed after
 * freeWorkTime.
 */
package com.core.server.work;

import com.core.db.SessionHelper;
import com.core.general.GenericsUtils;
import com.core.general.loader.DynamicFind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkManager implements DynamicFind {
	/**
	 * Running average run time in ms per work class; compareTo orders larger averages first, so a
	 * sort puts the slowest works at the head.
	 */
	class WorkTime implements Comparable<WorkTime> {
		String workName;
		int avgTime = 0;
		long runCount = 0;

		public WorkTime(String workName) {
			this.workName = workName;
		}

		@Override
		public int compareTo(WorkTime o) {
			return o.avgTime - this.avgTime;
		}
	}

	private static Logger logger = LoggerFactory
			.getLogger(WorkManager.class);

	/**
	 * Eagerly created single instance, reached through instance() by every jumpQueue call.
	 */
	private static WorkManager workManager = new WorkManager();

	public static WorkManager instance() {
		return workManager;
	}

	/**
	 * Queue id to its one Worker; null until start runs.
	 */
	private Map<Long, Worker> workerMap;

	/**
	 * Timeout counts keyed by work class name; a class whose count exceeds defaultTimeoutCount is
	 * refused by submit.
	 */
	private Map<String, AtomicInteger> timeoutMap;

	/** 失败的任务 **/
	private List<QueueWork> failWorks;
	/** 任务超时检测 */
	private Watcher watcher;
	/** 任务超多少时间算超时,单位毫秒 */
	private int workTimeout = 1000;

	/** 消息队列最多等待多少条消息，超过则不再接收 */
	private int waitWorkMax = 1000;
	/** 超过告警消息数 */
	private int warnWaitWork;

	/** 超过超时次数后不再执行 */
	private int defaultTimeoutCount;

	/** 无任务超时间，线程被移除,毫秒 */
	private int freeWorkTime;

	/** 任务类缓存列表 */
	private Map<String, Class<? extends Work>> workClassMap = new HashMap<String, Class<? extends Work>>();
	/** 任务执行时间记录 */
	private Map<String, WorkTime> workUseTimeMap = new ConcurrentHashMap<String, WorkTime>();

	/**
	 * Runs works that are not QueueWork, creating threads on demand and reusing idle ones.
	 */
	private ExecutorService executorService;

	private WorkManager() {
		executorService = Executors.newCachedThreadPool();
	}

	/**
	 * warnWaitWork becomes half of waitWorkMax, so 1000 gives debug logging once more than 500
	 * wait. Before init, defaultTimeoutCount and freeWorkTime are 0, so a single timeout blocks a
	 * class and idle removal is off.
	 */
	public void init(int waitWorkMax, int workTimeout, int defaultTimeoutCount,
			int freeWorkTime) {
		this.waitWorkMax = waitWorkMax;
		this.warnWaitWork = waitWorkMax / 2;
		this.workTimeout = workTimeout;
		this.defaultTimeoutCount = defaultTimeoutCount;
		this.freeWorkTime = freeWorkTime;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void findOne(Class<?> clz) throws Exception {
		// Registering the same name again replaces the cached class and clears its timeout count,
		// so a reloaded class can be submitted again.
		if (GenericsUtils.checkInterface(clz, Work.class)) {
			Class<? extends Work> oldWork = workClassMap.put(clz.getName(),
					(Class<? extends Work>) clz);

			if (oldWork != null) {
				cleanTimeoutClass(oldWork);
				logger.warn("reload w: {}!", oldWork);
			}
		}
	}

	@Override
	public boolean validate(Class<?> clz) {
		return GenericsUtils.checkInterface(clz, Work.class);
	}

	@Override
	public void findOver() {
	}

	/**
	 * 创建Work， 加载完所有Work后才能使用
	 * 
	 * @param workName
	 * @return
	 */
	public Work build(String workName) {
		// Returns null for an unregistered name or a failed instantiation; newInstance needs an
		// accessible no-argument constructor.
		Class<? extends Work> workClass = workClassMap.get(workName);
		if (workClass != null) {
			try {
				return workClass.newInstance();
			} catch (Exception e) {
				logger.error("build work error: " + workName, e);
			}
		}

		return null;
	}

	/**
	 * 创建Work， 加载完所有Work后才能使用
	 * 
	 * @param workClass
	 * @return
	 */
	public Work build(Class<? extends Work> workClass) {
		// Looks up by the fully qualified name, the same key findOne stores.
		return build(workClass.getName());
	}

	/**
	 * 启动线程
	 */
	public void start() {
		workerMap = new ConcurrentHashMap<Long, Worker>(16);
		timeoutMap = new ConcurrentHashMap<String, AtomicInteger>();
		failWorks = new LinkedList<QueueWork>();
		watcher = new Watcher();
		watcher.start();
	}

	/**
	 * 移除
	 * 
	 * @param workQueue
	 */
	public void removeWorker(WorkQueue workQueue) {
		// Only unmaps the Worker; its thread keeps running until it is interrupted or stopped.
		workerMap.remove(workQueue.queueId());
	}

	/**
	 * 提交任务
	 * 
	 * @param work
	 */
	public void submit(Work work) {
		if (work == null) {
			throw new NullPointerException("work = null");
		}

		// A QueueWork goes to the Worker of the queue it reports; any other work runs on the pool
		// with no timeout tracking.
		if (work instanceof QueueWork) {
			QueueWork queueWork = (QueueWork) work;
			submit(queueWork.queue(), queueWork);
		} else {
			executorService.execute(work);
		}
	}

	/**
	 * 提交任务
	 * 
	 * @param queue
	 * @param work
	 */
	public void submit(WorkQueue queue, QueueWork work) {
		// Checked before the null check, so a class over its limit is dropped with only an error
		// log and the caller sees no failure.
		if (getTimeOut(work.getClass()) > defaultTimeoutCount) {
			logger.error("{} out max timeOut！", work.getClass());
			return;
		}

		if (queue == null) {
			throw new NullPointerException(work.getClass().getName()
					+ ", queue is null");
		}

		// A get followed by createWorker, which re-checks under a lock, so two submitters racing
		// on a new queue id share one Worker.
		Worker worker = workerMap.get(queue.queueId());
		if (worker == null) {
			worker = createWorker(queue);
		} else {
			int waitWork = worker.getWorkWaitSize();

			// With waitWorkMax 1000, a work is dropped once more than 1000 are already waiting; a
			// just-created Worker skips this check.
			if (waitWork > waitWorkMax) {
				logger.error("worker:{} is busy!", worker);
				return;
			} else if (waitWork > warnWaitWork) {
				logger.debug("addWork: {}, Queue: {}, wait size: {}",
						work.getClass(), queue, waitWork);
			}
		}

		worker.addWork(work);
	}

	/**
	 * 提交任务
	 * 
	 * @param workClass
	 * @param args
	 */
	public void submitDynamicWork(Class<? extends Work> workClass,
			Object... args) {
		if (workClass == null) {
			throw new NullPointerException("workClass = null");
		}

		// build gives null for an unregistered class or a failed instantiation, which is turned
		// here into an exception.
		Work work = build(workClass);

		if (work == null) {
			throw new NullPointerException("work = null, not find class "
					+ workClass.getSimpleName());
		}

		// init runs before submit, so the work holds its arguments before any thread can run it.
		work.init(Args.valueOf(args));
		submit(work);
	}

	/**
	 * 提交队列
	 * 
	 * @param works
	 * @throws Exception
	 */
	public void submit(Collection<? extends Work> works) throws Exception {
		// Stops at the first exception from a single submit; works submitted before it stay
		// queued.
		for (Work work : works) {
			submit(work);
		}
	}

	/**
	 * 创建Worker并启动Worker线程
	 * 
	 * @param queue
	 * @return
	 */
	public Worker createWorker(WorkQueue queue) {
		// The lock makes the check and the insert one step; the Watcher also calls this when
		// replacing a timed-out Worker.
		synchronized (workerMap) {
			if (workerMap.containsKey(queue.queueId())) {
				return workerMap.get(queue.queueId());
			}

			Worker worker = new Worker(queue);
			workerMap.put(queue.queueId(), worker);
			// Mapped before starting, so submits that find it can enqueue while the thread starts;
			// those works wait in its queue.
			worker.start();
			logger.warn("create Worker Queue:{}, current Worker size：{}", queue,
					workerMap.size());
			return worker;
		}
	}

	/**
	 * Returns the list object itself, not a copy.
	 */
	public List<QueueWork> getFailWorks() {
		return failWorks;
	}

	/**
	 * 将指定类移除,移除前返回此类超时次数
	 * 
	 * @param timeoutClass
	 */
	public int cleanTimeoutClass(Class<? extends Work> timeoutClass) {
		// Returns the count it removed, or 0 if the class had none.
		AtomicInteger timeout = timeoutMap.remove(timeoutClass.getName());
		return timeout == null ? 0 : timeout.get();
	}

	/**
	 * 获得超时次数
	 * 
	 * @param clz
	 * @return
	 */
	public int getTimeOut(Class<?> clz) {
		// Keyed by name, so a reloaded class shares the count until findOne clears it.
		AtomicInteger time = timeoutMap.get(clz.getName());
		return time != null ? time.intValue() : 0;
	}

	/**
	 * 获得任务等待数
	 * 
	 * @param queue
	 * @return
	 */
	public int getWorkSize(WorkQueue queue) {
		// A null queue or a queue with no Worker counts as 0 waiting.
		Worker worker = queue == null ? null : workerMap.get(queue.queueId());
		return worker == null ? 0 : worker.waitSize();
	}

	/**
	 * 检测任务是否完成,先停子线程再停监听线程
	 * 
	 * @param timeout
	 *            超时时间(毫秒)
	 * @param queues
	 *            要检测的队列
	 * @throws TimeoutException
	 */
	public boolean checkWorkOver(int timeout, WorkQueue... queues)
			throws TimeoutException {
		// Rejects a non-positive timeout or an empty queue list.
		if (timeout <= 0 || queues.length == 0) {
			throw new RuntimeException("timeout = " + timeout + ", queues = "
					+ Arrays.toString(queues));
		}

		try {
			List<WorkQueue> queueList = new LinkedList<WorkQueue>(
					Arrays.asList(queues));
			// Polls every 10 ms; e.g. timeout 35 allows 4 polls. A queue counts as done when it
			// has no Worker, or nothing waiting and no work running.
			while (timeout > 0 && queueList.size() > 0) {
				Thread.sleep(10);
				timeout -= 10;

				for (int i = 0; i < queueList.size(); i++) {
					WorkQueue queue = queueList.get(i);
					// A null entry counts as done at once.
					Worker worker = queue == null ? null : workerMap.get(queue.queueId());

					if (worker == null || (worker.waitSize() == 0 && !worker.isWorking())) {
						// i-- keeps the index on the element that shifted into slot i.
						queueList.remove(i);
						i--;
					}
				}
			}

			// Queues still busy at the deadline are logged with their waiting counts before the
			// TimeoutException.
			if (queueList.size() > 0) {
				for (WorkQueue workQueue : queueList) {
					logger.error("checkWorkOver fail, Queue: {}, work size: {}",
							workQueue, getWorkSize(workQueue));
				}

				throw new TimeoutException("one or more worker not close!");
			} else {
				// Once all given queues are idle, every Worker is interrupted, other queues'
				// Workers included, and then the Watcher; interrupting take ends each Worker's
				// loop.
				for (Worker worker : workerMap.values()) {
					worker.interrupt();
				}

				watcher.interrupt();
				return true;
			}
		} catch (InterruptedException e) {
			// An interrupt of the waiting thread comes out as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 增加超时次数
	 * 
	 * @param timeoutClass
	 * @return
	 */
	private int addTimeOutClass(Class<? extends QueueWork> timeoutClass) {
		// Creates the counter on the first timeout, so that call returns 1.
		AtomicInteger time = timeoutMap.get(timeoutClass.getName());
		if (time == null) {
			time = new AtomicInteger(0);
			timeoutMap.put(timeoutClass.getName(), time);
		}

		return time.incrementAndGet();
	}

	/**
	 * synchronized so that updates of avgTime and runCount from different Worker threads happen
	 * one at a time.
	 */
	private synchronized void addWorkTime(String workName, int useTime) {
		WorkTime workTime = workUseTimeMap.get(workName);
		if (workTime == null) {
			workTime = new WorkTime(workName);
			workUseTimeMap.put(workName, workTime);
		}

		// 计算平均时间
		workTime.avgTime = (int) ((workTime.avgTime * workTime.runCount + useTime) / (workTime.runCount + 1));
		workTime.runCount++;
	}

	/**
	 * 输出执行任务耗时
	 */
	public void showWorkTime() {
		logger.error("---------------------------   work use time count   ---------------------------");

		LinkedList<WorkTime> list = new LinkedList<WorkTime>(
				workUseTimeMap.values());
		// Sorted slowest first through WorkTime.compareTo.
		Collections.sort(list);

		for (WorkTime workTime : list) {
			// In descending order, every entry after the first zero average is no larger, so the
			// loop stops there.
			if (workTime.avgTime == 0) {
				break;
			}

			logger.error(
					"---------------------------   work: {}, runCount: {}, avgTime: {}",
					workTime.workName, workTime.runCount, workTime.avgTime);
		}
	}

	/** 监听线程 */
	class Watcher extends Thread {
		/**
		 * Workers replaced in one pass; they are stopped at the start of the next pass, about 100
		 * ms later.
		 */
		private final List<Worker> interruptWorkers = new LinkedList<Worker>();
		/**
		 * Start of the current 30-minute window (1800000 ms) after which showWorkTime runs.
		 */
		private long lastCountWorkTime = System.currentTimeMillis();

		public Watcher() {
			this.setName("Watcher-Thread");
		}

		@Override
		public void run() {
			logger.debug("watcher thread start!");

			while (true) {
				try {
					for (Worker worker : interruptWorkers) {
						if (worker.isAlive()) {
							// stop ends the thread even while its work is stuck inside run, which
							// an interrupt alone might not do.
							worker.stop();
						}
					}

					interruptWorkers.clear();
					List<Worker> timeoutWorkers = new ArrayList<Worker>();
					List<Worker> freeoutWorkers = new ArrayList<Worker>();

					// Scans first and acts afterwards, so the map is not changed mid-iteration; a
					// timed-out Worker is never also treated as idle.
					for (Map.Entry<Long, Worker> entry : workerMap.entrySet()) {
						if (entry.getValue().isTimeout()) {
							timeoutWorkers.add(entry.getValue());
						} else if (freeWorkTime != 0
								&& entry.getValue().freeTime() > freeWorkTime) {
							freeoutWorkers.add(entry.getValue());
						}
					}

					for (Worker worker : timeoutWorkers) {
						// Remove then create gives the queue a fresh Worker, which receives the
						// old one's waiting works in their original order.
						removeWorker(worker.getQueue());
						createWorker(worker.getQueue());
						submit(worker.getLastWorks());
						// Stopped on the next pass, so it cannot run the resubmitted works again.
						interruptWorkers.add(worker);

						// currentWork is the work still running past the limit, and its class
						// takes the blame.
						@SuppressWarnings("unchecked")
						Class<? extends QueueWork> workClass = (Class<? extends QueueWork>) worker
								.getCurrentWork().getClass();
						// Counted after the resubmit, so waiting works of this class are not
						// refused because of this timeout.
						int timeout = addTimeOutClass(workClass);
						logger.error("{} timeout:{}, {}", worker.getName(),
								timeout, workClass);
					}

					for (Worker worker : freeoutWorkers) {
						// A work submitted since the scan keeps the Worker.
						if (worker.waitSize() > 0 || worker.isWorking()) {
							continue;
						}
						removeWorker(worker.getQueue());
						worker.interrupt();
						logger.error("{} freeout, Queue:{}, removed!",
								worker.getName(), worker.getQueue());
					}

					// Logs averages only when at least one work has finished and 30 minutes have
					// passed since the last report.
					if (workUseTimeMap.size() > 0
							&& System.currentTimeMillis() - lastCountWorkTime > 1800000) {
						WorkManager.this.showWorkTime();
						lastCountWorkTime = System.currentTimeMillis();
					}

					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Restores this thread's interrupt flag before leaving the loop.
					interrupt();
					break;
				} catch (Exception e) {
					// Any other error is logged, and the scan repeats on the next pass.
					logger.error("Watcher error", e);
				}
			}
		}
	}

	/**
	 * One thread per queue id that takes works from its own FIFO queue one at a time.
	 * workStartTime is nonzero only while a work runs, and the Watcher reads it for timeouts and
	 * idleness.
	 */
	class Worker extends Thread {
		/** 该Worker处理的工作队列 */
		private final WorkQueue queue;

		/** 等待做的任务 */
		private final BlockingQueue<QueueWork> workQueue = new LinkedBlockingDeque<QueueWork>();

		/** 当前执行的任务 */
		private QueueWork currentWork;

		/** 任务开始时间 */
		private long workStartTime;

		/** 最后任务完成时间 */
		private long lastWorkTime;

		public Worker(WorkQueue queue) {
			this.queue = queue;
			this.lastWorkTime = System.currentTimeMillis();
			this.setName("Worker-" + queue.queueId());
		}

		@Override
		public String toString() {
			return "queue: " + queue + ", wait = " + workQueue.size();
		}

		public void addWork(QueueWork work) {
			workQueue.add(work);
		}

		@Override
		public void run() {
			while (true) {
				try {
					// take blocks until a work arrives; an interrupt breaks the loop and ends the
					// thread.
					currentWork = workQueue.take();
				} catch (Exception e) {
					break;
				}

				// Set before running, so isWorking and the Watcher's timeout check see the work as
				// active.
				workStartTime = System.currentTimeMillis();

				try {
					currentWork.run();
				} catch (Exception e) {
					logger.error("workRun error, " + currentWork, e);
				} finally {
					try {
						// Runs after every work, whether it threw or not, so a SQL session bound
						// to this thread is closed; a true result is logged as an error naming the
						// work.
						if (SessionHelper.closeThreadSqlSession()) {
							throw new RuntimeException("not close sqlsession!  " + currentWork);
						}
					} catch (Exception ex) {
						logger.error("currentWork: " + currentWork.getClass(), ex);
					}
				}

				long useTime = System.currentTimeMillis() - workStartTime;
				// Works taking over 10 ms are logged at warn level.
				if (useTime > 10) {
					logger.warn("work {} use time = {}", currentWork.getClass()
							.getSimpleName(), useTime);
				}

				// workTime() is read before workStartTime is reset, so it still gives this run's
				// duration.
				addWorkTime(currentWork.getClass().getSimpleName(), workTime());

				// Zero marks the Worker idle; lastWorkTime starts its idle period.
				workStartTime = 0L;
				lastWorkTime = System.currentTimeMillis();
			}
		}

		/**
		 * 是否超时
		 * 
		 * @return
		 */
		public boolean isTimeout() {
			// An idle Worker has workTime 0 and so never times out.
			if (workTime() > workTimeout) {
				return true;
			}

			return false;
		}

		/**
		 * 获得开始时间
		 * 
		 * @return
		 */
		public long workStartTime() {
			return workStartTime;
		}

		/**
		 * 是否工作中
		 * 
		 * @return
		 */
		public boolean isWorking() {
			if (workStartTime != 0) {
				return true;
			}

			return false;
		}

		/**
		 * 获得工作耗时,单位毫秒
		 * 
		 * @return
		 */
		public int workTime() {
			return (int) (workStartTime == 0 ? 0 : (System
					.currentTimeMillis() - workStartTime));
		}

		/**
		 * 获得等待工作
		 * 
		 * @return
		 */
		public List<QueueWork> getLastWorks() {
			// Takes the waiting works out of the queue, so this Worker cannot run them too.
			List<QueueWork> lastWorks = new ArrayList<QueueWork>();
			workQueue.drainTo(lastWorks);
			return lastWorks;
		}

		/**
		 * Same value as waitSize.
		 */
		public int getWorkWaitSize() {
			return workQueue.size();
		}

		public WorkQueue getQueue() {
			return queue;
		}

		public QueueWork getCurrentWork() {
			return currentWork;
		}

		public long lastWorkTime() {
			return lastWorkTime;
		}

		/**
		 * 无工作时间
		 * 
		 * @return
		 */
		public long freeTime() {
			// Measured from the last finished work, or from creation if none has finished; 0 while
			// a work runs.
			return isWorking() ? 0 : System.currentTimeMillis() - lastWorkTime;
		}

		public int waitSize() {
			return workQueue.size();
		}
	}
}
