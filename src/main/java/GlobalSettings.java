/*
 * Loads key-value settings from a properties file placed beside the jar, reading and writing it as
 * GBK text. The static block runs initProperties when the class is first used, so getProperty
 * works without setup. When the file is missing it is created empty and filled with defaults by
 * createProperties, and every setProperty rewrites the whole file.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class GlobalSettings {

    /**
     * Worked case: a class path of "lib/mqtest.jar" becomes "lib/" and then
     * "lib/mqtest.properties".
     */
    public static String propPath = System.getProperty("java.class.path").replace("mqtest.jar", "") + "mqtest.properties";
    public static Properties prop;
    static {
        initProperties();
    }
    public static String getProperty(String property) {
        // Returns null for a key that is not in the file.
        return prop.getProperty(property);
    }
    public static void initProperties(){
        prop = new Properties();
        try {
            File file = new File(propPath);
            if (!file.exists()) {
                // The empty file is created first, because createProperties opens it for reading
                // before writing the defaults.
                file.createNewFile();
                createProperties();
            }else{
                // Loading through a GBK Reader keeps Chinese values intact, since stream-based
                // loading would assume ISO-8859-1.
                InputStreamReader file1 = new InputStreamReader(new FileInputStream(propPath), "gbk");
                prop.load(file1);
                file1.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            System.out.println("Prop read error" + propPath);
            e2.printStackTrace();
        }
    }
    public static void setProperty(String propName,String propValue){
        try {
            prop.setProperty(propName,propValue);
            OutputStreamWriter file = new OutputStreamWriter(new FileOutputStream(propPath), "gbk");
            // store writes every entry, so each of the eleven default calls in createProperties
            // rewrites the full file.
            prop.store(file, "");
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("No prop found!");
        }
    }

    public static void createProperties() {
        try {
            System.out.println("配置文件路径：" + propPath);
            InputStreamReader file = new InputStreamReader(new FileInputStream(propPath), "gbk");
            prop.load(file);
            file.close();
            setProperty("brokeUrl","failover:(tcp://192.168.72.97:61616)?startupMaxReconnectAttempts=3");
            setProperty("mqUserName","mq_user");
            setProperty("mqPassWord","<MQ_PASSWORD>");
            setProperty("queue","EBankSpider_x");
            setProperty("secCode","600078");
            setProperty("root","Z:\\600078");
            setProperty("xj","600078初步询价明细数据1589949462157.xls");
            setProperty("rw","600078入围结果1589967937319.xls");
            setProperty("sg","600078申购数据1589946031376.xls");
            setProperty("zq","600078获配情况1589939170908.xls");
            setProperty("dz","600078申购资金到账明细1589960446835.xls");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
