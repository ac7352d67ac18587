/*
 * Opens a fresh MyBatis SqlSession on every call and records it as the calling thread's session in
 * a public map keyed by thread id. If the thread still had a recorded session, that one is closed
 * and an error with a stack trace is logged, so each open should be paired with
 * closeThreadSqlSession on the same thread. The factory is built from mybatis_config.xml on first
 * use.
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

public class SessionHelper {
	private static Logger logger = LoggerFactory.getLogger(SessionHelper.class);
	private static SqlSessionFactory sqlSessionFactory;
	public static Map<Long, SqlSession> sqlSessionMap = new ConcurrentHashMap<>();

	public static SqlSession openSession() {
		if (sqlSessionFactory == null) {
			try {
				InputStream is = Resources.getResourceAsStream("mybatis_config.xml");
				sqlSessionFactory = new SqlSessionFactoryBuilder().build(is);
			} catch (IOException e) {
				throw new RuntimeException("init sqlSessionFactory error", e);
			}
		}
		long threadId = Thread.currentThread().getId();
		
		SqlSession sqlSession = sqlSessionFactory.openSession();
		// put returns the replaced session, which is how an earlier open that was never closed is
		// detected.
		SqlSession oldSqlSession = sqlSessionMap.put(threadId, sqlSession);
		if (oldSqlSession != null) {
			oldSqlSession.close();

			logger.error("thread sqlsession not close, but open a new sqlsession!");
			Thread.dumpStack();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("open sqlsession, threadId = " + threadId);
		}
		
		return sqlSession;
	}

	public static boolean closeThreadSqlSession() {
		long threadId = Thread.currentThread().getId();
		// Removing before closing means a second call finds nothing and returns false instead of
		// closing again.
		SqlSession sqlSession = sqlSessionMap.remove(threadId);

		if (sqlSession != null) {	
			sqlSession.close();
			
			return true;
		}

		return false;
	}
}
