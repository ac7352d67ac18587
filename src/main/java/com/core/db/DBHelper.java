/*
 * Hands out one MyBatis SqlSession per thread, kept in a shared map keyed by thread id.
 * openSession returns the thread's existing session or opens and stores a new one, and
 * closeThreadSqlSession removes and closes it. The factory is built from mybatis_config.xml on the
 * first open. A thread's session stays in the map, and is handed back again, until
 * closeThreadSqlSession runs on that same thread.
 */
package com.core.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  SqlSession线程仅存一个的sqlSession生成辅助类
 *
 */
public class DBHelper {
	private static Logger logger = LoggerFactory.getLogger(DBHelper.class);
	private static SqlSessionFactory sqlSessionFactory;
	private static Map<Long, SqlSession> sqlSessionMap = new ConcurrentHashMap<>();
		
	/**
	 * 打开SQL sesson
	 * 当线程里已有未关闭的sqlsession时，会返回该sqlsession
	 * 
	 * @return
	 */
	public static SqlSession openSession() {
		// The factory is built on first use; if the config cannot be read, the IOException is
		// rethrown as RuntimeException.
		if (sqlSessionFactory == null) {
			try {
				InputStream is = Resources.getResourceAsStream("mybatis_config.xml");
				sqlSessionFactory = new SqlSessionFactoryBuilder().build(is);
			} catch (IOException e) {
				throw new RuntimeException("init sqlSessionFactory error", e);
			}
		}
		long threadId = Thread.currentThread().getId();

		SqlSession sqlSession = sqlSessionMap.get(threadId);
		// Repeated opens on one thread return the same session, so every caller on that thread
		// shares its transaction state.
		if (sqlSession == null) {
			sqlSession = sqlSessionFactory.openSession();
			sqlSessionMap.put(threadId, sqlSession);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("open sqlsession, threadId = " + threadId);
		}
		
		return sqlSession;
	}

	
	/**
	 * 关闭线程SQL sesson
	 * @return 是否关闭了sqlsession
	 */
	public static boolean closeThreadSqlSession() {
		long threadId = Thread.currentThread().getId();
		SqlSession sqlSession = sqlSessionMap.remove(threadId);

		if (sqlSession != null) {	
			sqlSession.close();		
			return true;
		} else {
			// False means this thread had no session open, so a second close call does nothing.
			return false;
		}
	}
}
