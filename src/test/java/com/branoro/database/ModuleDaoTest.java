/*
 * Exercises ModuleDao, CategoryDao and ModuleHistoryDao on the test database, with hand-wired DAOs
 * and the current user switched on the application. insert makes its uid the current user before
 * saving, so each row and its duplicate check belong to that user. Each test resets the current
 * user before it queries, because the last insert may have left someone else current.
 */
package com.branoro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleHistoryInfo;
import com.branoro.model.ModuleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DbTestApplication.class)
public class ModuleDaoTest {

    private DbTestApplication app;
    private ModuleDao dao;

    @Before
    public void setUp() {
        app = (DbTestApplication) RuntimeEnvironment.getApplication();
        dao = new ModuleDao();
        dao.context = app;
    }

    /**
     * Also sets the row's user field to the same uid the current user has.
     */
    private void insert(String uid, String identifier, String category, boolean installed) throws Exception {
        app.setCurrentUser(DbTestApplication.user(uid));
        ModuleInfo module = new ModuleInfo();
        module.setIdentifier(identifier);
        module.setName(identifier);
        module.setCategory(category);
        module.setInstalled(installed);
        module.setUser(uid);
        dao.insert(module);
    }

    @Test
    public void queriesAnswerOnlyForTheCurrentUser() throws Exception {
        insert("alice", "com.a.mail", "work", true);
        insert("alice", "com.a.news", "work", false);
        insert("alice", "com.a.news", "work", false); // same user, same identifier: skipped
        insert("bob", "com.a.mail", "work", true);

        // The last insert left bob current, so alice is set again before her queries.
        app.setCurrentUser(DbTestApplication.user("alice"));
        assertEquals(2, dao.queryForAll().size());
        // Of alice's two work modules one is installed and one is not, and each of these queries
        // counts exactly one.
        assertEquals(1, dao.queryForMain("work").size());
        assertEquals(1, dao.queryForUnstall("work").size());

        // Only alice's mail module goes; bob's row with the same identifier is still found below.
        dao.deleteForIdentifier("com.a.mail");
        assertNull(dao.queryForIdentifier("com.a.mail"));

        app.setCurrentUser(DbTestApplication.user("bob"));
        List<ModuleInfo> bobs = dao.queryForAll();
        assertEquals(1, bobs.size());
        assertEquals("bob", bobs.get(0).getUser());
        assertNotNull(dao.queryForIdentifier("com.a.mail"));
    }

    @Test
    public void updateChangesTheGivenColumnsOfOneModule() throws Exception {
        insert("alice", "com.a.mail", "work", false);
        ModuleInfo module = dao.queryForIdentifier("com.a.mail");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("installed", true);
        map.put("updatable", true);
        // The map holds column names and their new values for the module with this id.
        dao.update(module.getId(), map);
        assertEquals(1, dao.queryForUpdateable().size());
        assertEquals(1, dao.queryForInstall("work").size());
    }

    @Test
    public void categoriesComeWithTheCurrentUsersModules() throws Exception {
        CategoryDao categoryDao = new CategoryDao();
        categoryDao.context = app;
        // queryWithModule needs the module DAO, which is set here by hand.
        categoryDao.moduleDao = dao;
        for (String id : new String[]{"work", "life"}) {
            CategoryInfo category = new CategoryInfo();
            category.setId(id);
            categoryDao.getDao().createIfNotExists(category);
        }
        insert("alice", "com.a.mail", "work", true);
        insert("bob", "com.a.game", "life", true);

        app.setCurrentUser(DbTestApplication.user("alice"));
        // life holds only bob's module, so alice sees just work, while queryAll still returns both
        // categories.
        List<CategoryInfo> categories = categoryDao.queryWithModule();
        assertEquals(1, categories.size());
        assertEquals("work", categories.get(0).getId());
        assertEquals("com.a.mail", categories.get(0).getModules().get(0).getIdentifier());
        assertEquals(2, categoryDao.queryAll().size());
    }

    @Test
    public void historyCountsEachOpenUntilTheModuleIsRemoved() throws Exception {
        ModuleHistoryDao historyDao = new ModuleHistoryDao();
        historyDao.context = app;
        insert("alice", "com.a.mail", "work", true);
        ModuleInfo module = dao.queryForIdentifier("com.a.mail");

        // Two opens of the same module keep one history row and raise its count to 2.
        historyDao.increaseCount(module);
        historyDao.increaseCount(module);
        List<ModuleHistoryInfo> rows = historyDao.getDao().queryForAll();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getCount());

        // Removing by module id takes the row away.
        historyDao.deleteForModuleId(module.getId());
        assertEquals(0, historyDao.getDao().countOf());
    }
}
