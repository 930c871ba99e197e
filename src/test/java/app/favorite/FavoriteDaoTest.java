/*
 * Stores three channels through FavoriteDao, reads them back directly through the ORM's "in"
 * selector, and checks delete, existence, count and the store folder's permissions. channel builds
 * minimal rows. selectIn turns matched rows into sorted "code/titleEn/state" strings, so results
 * compare as text whatever the row order.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.channel.ChannelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The favourites store over xUtils' ORM. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteDaoTest {

    private static ChannelBean channel(String code, String titleEn) {
        ChannelBean bean = new ChannelBean();
        bean.setProgramCode(code);
        bean.setTitle(code);
        bean.setTitleEn(titleEn);
        bean.setProgramState(1);
        return bean;
    }

    private static List<String> selectIn(String... codes) throws Exception {
        List<String> found = new ArrayList<String>();
        // The assertions depend on FavoriteDao writing to this same "fav.db" database, matched
        // here on the program_code column.
        for (ChannelBean bean : DbFactory.openDatabase("fav.db").selector(ChannelBean.class).where("program_code", "in", codes).findAll()) {
            found.add(bean.getProgramCode() + "/" + bean.getTitleEn() + "/" + bean.getProgramState());
        }
        Collections.sort(found);
        return found;
    }

    /** The ORM's "in" selection with several values, some absent, FavoriteDao's delete by id, the store's folder. */
    @Test
    public void inSelectionAndDeleteById() throws Exception {
        FavoriteDao dao = new FavoriteDao();
        assertTrue(dao.insert(channel("cctv1", "CCTV-1")));
        assertTrue(dao.insert(channel("btv", "BTV")));
        assertTrue(dao.insert(channel("cctv5", "CCTV-5")));
        // The absent code matches nothing and does not affect the other two; cctv5 is stored but
        // not asked for.
        assertEquals("[btv/BTV/1, cctv1/CCTV-1/1]", selectIn("btv", "absent", "cctv1").toString());
        assertEquals(0, selectIn("absent").size());

        // Deleting btv leaves cctv1 and cctv5, which is why queryAll later counts two.
        assertTrue(dao.deleteByProgramCode("btv"));
        assertEquals("[cctv1/CCTV-1/1]", selectIn("btv", "absent", "cctv1").toString());
        assertFalse(new FavoriteDao().existsByProgramCode("btv"));
        assertEquals(2, new FavoriteDao().queryAll().size());
        // Reads the POSIX bits of the cache directory, so this check needs a file system that
        // reports them.
        Set<PosixFilePermission> store = Files.getPosixFilePermissions(Paths.get(DbFactory.getCacheDir()));
        assertFalse("others can't read or change the store", store.contains(PosixFilePermission.OTHERS_READ)
                || store.contains(PosixFilePermission.OTHERS_WRITE));
    }
}
