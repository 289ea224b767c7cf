/*
 * Points GlobalSettings at a temporary file through its static propPath and checks two things. A
 * missing file is created with default values, and values written by setProperty survive a reload.
 * An existing file is decoded as GBK.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GlobalSettingsTest {

    @Test
    public void missingFileIsCreatedWithDefaultsAndStoresValues() throws Exception {
        File file = File.createTempFile("mqtest", ".properties");
        file.delete();
        GlobalSettings.propPath = file.getPath();
        GlobalSettings.initProperties();
        assertTrue(file.exists());
        assertEquals("EBankSpider_x", GlobalSettings.getProperty("queue"));
        GlobalSettings.setProperty("queue", "StoredQueue");
        // Reloading from disk shows that setProperty wrote the new value to the file while the
        // other defaults stayed in place.
        GlobalSettings.initProperties();
        assertEquals("StoredQueue", GlobalSettings.getProperty("queue"));
        assertEquals("600078初步询价明细数据1589949462157.xls", GlobalSettings.getProperty("xj"));
    }

    @Test
    public void existingFileIsReadAsGbk() throws Exception {
        File file = File.createTempFile("mqtest", ".properties");
        // The bytes are GBK-encoded, so the Chinese characters read back correctly only if the
        // file is decoded as GBK.
        Files.write(file.toPath(), "rw=600078入围结果.xls\n".getBytes("GBK"));
        GlobalSettings.propPath = file.getPath();
        GlobalSettings.initProperties();
        assertEquals("600078入围结果.xls", GlobalSettings.getProperty("rw"));
    }
}
