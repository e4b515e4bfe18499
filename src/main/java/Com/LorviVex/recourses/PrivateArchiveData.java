package Com.LorviVex.recourses;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class  PrivateArchiveData {
    private static final boolean fugai = false;
    private static String PackName;//包名
    private static  String MustDi;//包名前后的路径
    private static  String Information;//整个路径
    private static String InformationName;//压缩包名字
    /**
     * Unpacks assets/<package>.zip into /data/data/<package>/, e.g.
     * /data/data/com.talmenix.RollyLegs/, with the same rules as the external copy.
     */
    public static void PrivateArchiveData(Context context){
        PackName = context.getPackageName();
        MustDi=("/data/data/");
        Information=(MustDi+PackName+"/");

        InformationName=PackName+(".zip");
        //检测解压位置，若不存在就创建全部文件夹
        File file = new File(Information);
        if (!file.exists()) {
            file.mkdirs();
        }

        //解压
        try {
            // A missing asset or any write error ends the whole extraction at that point; its
            // message is shown in place of the coloured toast.
            InputStream is = context.getAssets().open(InformationName);
            // ZIP的解压缩
            try (ZipInputStream zipInputStream = new ZipInputStream(is)) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            byte[] buffer = new byte[1024 *1024*9];

            // 循环对每一个zip文件夹进行操作
            while (zipEntry != null) {

                if (zipEntry.isDirectory()) {
                    file = new File(Information + File.separator + zipEntry.getName());
                    if (!file.exists()) {
                        // mkdir creates only the final directory, so entries must list parents
                        // first.
                        file.mkdir();
                    }

                } else {
                    file = new File(Information + File.separator + zipEntry.getName());
                    // Files that already exist are skipped, keeping their current contents.
                    if (!file.exists()) {
                        file.createNewFile();
                        try (FileOutputStream fo = new FileOutputStream(file)) {
                        int len;
                        // Stops at the end of the current entry, not the whole archive.
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            fo.write(buffer, 0, len);
                        }
                        } catch (IOException e) {
                            // A half-written file would be kept by every later launch.
                            file.delete();
                            throw e;
                        }
                    }
                }//创建文件夹或创建文件 结束
                zipEntry = zipInputStream.getNextEntry();
            }//进行循坏 直到文件读取结束
            }
        } catch (IOException e) {
            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_LONG).show();
            return;
        }

        ColorTips.onShow(context);

    }

}
