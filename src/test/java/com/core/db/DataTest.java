package com.core.db;

import static com.core.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.query.IQuery;
import com.core.query.QueryHelper;
import com.core.server.work.Args;
import com.core.server.work.QueueWork;
import com.core.server.work.WorkManager;
import com.core.server.work.WorkQueue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

public class DataTest {

    private static boolean closed(SqlSession session) {
        try {
            session.getConnection();
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }

    @Test
    public void dbHelperKeepsOneSessionPerThreadOnTheConfiguredDatabase() throws Exception {
        SqlSession session = DBHelper.openSession();
        assertSame(session, DBHelper.openSession());
        AtomicReference<SqlSession> other = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            other.set(DBHelper.openSession());
            DBHelper.closeThreadSqlSession();
        });
        thread.start();
        thread.join(5000);
        assertNotSame(session, other.get());

        try (Statement statement = session.getConnection().createStatement()) {
            statement.execute("CREATE TABLE role (id INT)");
            statement.execute("INSERT INTO role VALUES (7)");
            ResultSet resultSet = statement.executeQuery("SELECT id FROM role");
            assertTrue(resultSet.next());
            assertEquals(7, resultSet.getInt(1));
        }
        assertTrue(DBHelper.closeThreadSqlSession());
        assertTrue(closed(session));
        assertFalse(DBHelper.closeThreadSqlSession());
    }

    @Test
    public void sessionHelperOpensAFreshSessionAndTheWorkerClosesALeftOne() throws Exception {
        SqlSession first = SessionHelper.openSession();
        SqlSession second = SessionHelper.openSession();
        assertNotSame(first, second);
        assertTrue(closed(first));
        assertFalse(closed(second));
        assertTrue(SessionHelper.closeThreadSqlSession());

        WorkManager.instance().start();
        AtomicReference<SqlSession> left = new AtomicReference<>();
        WorkManager.instance().submit(new QueueWork() {
            public void init(Args args) {
            }

            public WorkQueue queue() {
                return () -> 1L;
            }

            public void run() {
                left.set(SessionHelper.openSession());
            }
        });
        assertTrue(await(() -> left.get() != null && closed(left.get()), 5000));
    }

    public static class RoleVO {
        long id;
        String roleName;
        int vip;
        String items;
        Integer level;
    }

    public static class BaseData {
        @IColumn
        long id;
    }

    public static class RoleData extends BaseData {
        @IColumn(name = "roleName")
        String name;
        @IColumn
        boolean vip;
        @IColumn
        List<Integer> items;
        @IColumn
        Integer level = 1;
        @IColumn
        int notInVO = 4;
    }

    @Test
    public void voMappingBothWays() {
        RoleVO vo = new RoleVO();
        vo.id = 9;
        vo.roleName = "ann";
        vo.vip = 1;
        vo.items = "[1,2]";
        RoleData data = VOHelper.parseVO(vo, RoleData.class);
        assertEquals(9, data.id);
        assertEquals("ann", data.name);
        assertTrue(data.vip);
        assertEquals(Arrays.asList(1, 2), data.items);
        assertEquals(Integer.valueOf(1), data.level);
        assertEquals(4, data.notInVO);

        RoleVO back = VOHelper.toVO(data, RoleVO.class);
        assertEquals(9, back.id);
        assertEquals("ann", back.roleName);
        assertEquals(1, back.vip);
        assertEquals("[1,2]", back.items);
        assertEquals(Integer.valueOf(1), back.level);
        data.vip = false;
        assertFalse(VOHelper.parseVO(VOHelper.toVO(data, RoleVO.class), RoleData.class).vip);
    }

    @Test
    public void longIdsAndDBList() {
        LongId.putNew(RoleData.class, 100);
        assertEquals(100, LongId.get(RoleData.class));
        assertEquals(101, LongId.get(RoleData.class));
        LongId.putNew(RoleData.class, 5);
        assertEquals(5, LongId.get(RoleData.class));
        try {
            LongId.get(RoleVO.class);
            fail("never put");
        } catch (NullPointerException e) {
            // unknown class
        }

        DBList<StringBuilder> list = new DBList<>(Arrays.asList(new StringBuilder("a"), new StringBuilder("b"), new StringBuilder("c")));
        List<StringBuilder> sub = list.subList(1, 3);
        sub.clear();
        assertEquals(3, list.size());
        for (Runnable forbidden : Arrays.<Runnable>asList(list::iterator, list::listIterator,
                () -> list.retainAll(Collections.emptyList()))) {
            try {
                forbidden.run();
                fail();
            } catch (UnsupportedOperationException e) {
                // not under control
            }
        }
        @SuppressWarnings("unchecked")
        DBList<StringBuilder> copy = (DBList<StringBuilder>) list.clone();
        copy.remove(0);
        assertEquals(3, list.size());
        assertSame(list.get(1), copy.get(0));
    }

    @Test
    public void queryKeepsWhatEveryQueryPasses() {
        List<Integer> all = Arrays.asList(1, 2, 3, 4, 6);
        IQuery<Integer> even = n -> n % 2 == 0;
        IQuery<Integer> big = n -> n > 2;
        assertEquals(Arrays.asList(2, 4, 6), QueryHelper.query(all, even));
        assertEquals(Arrays.asList(4, 6), QueryHelper.query(all, Arrays.asList(even, big)));
        assertEquals(all, QueryHelper.query(all, Collections.<IQuery<Integer>>emptyList()));
    }
}
