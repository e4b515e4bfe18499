/*
 * Unpacks the bundled assets/<package>.zip into the package's folder under the external storage
 * root, after first running the same unpacking into /data/data/<package>/ through
 * PrivateArchiveData. Directories and files are created only when absent, so an existing file is
 * never overwritten and a later launch writes only what is still missing. On success ColorTips
 * shows its coloured toast; an IOException stops the pass and its text is toasted instead.
 */
package Com.LorviVex.recourses;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class  LocalArchiveData {
    private static final boolean fugai = false;
    private static  String RootDirectory;//内部储存设备 根目录
    private static String PackName;//包名
    private static  String MustDi;//包名前后的路径
    private static  String Information;//整个路径
    private static String InformationName;//压缩包名字
    private static File Firs;//创建一个空气文件判断是否成功获取到外部存储权限
    public static void LocalArchiveData(Context context){


        // Runs first and on its own: a failure there shows its own toast and returns without
        // stopping this external pass. On full success the coloured toast is shown twice, once per
        // pass.
        PrivateArchiveData.PrivateArchiveData(context);


            Firs=context.getExternalFilesDir("SampleMaker");
        if (!Firs.exists()){
            try {
                Firs.createNewFile();
            }catch (IOException E){

            }
        }
        //获取内部储存设备目录
        RootDirectory =Environment.getExternalStorageDirectory().getAbsolutePath();
        //获取包名 得到压缩包名字
        PackName = context.getPackageName();
        //解压路径
        MustDi=("/Android/data/");
        // Example: root /storage/emulated/0 and package com.talmenix.RollyLegs give
        // /storage/emulated/0/Android/data/com.talmenix.RollyLegs/.
        Information=(RootDirectory+MustDi+PackName+"/");

        // Example: package com.talmenix.RollyLegs looks up the asset com.talmenix.RollyLegs.zip.
        InformationName=PackName+(".zip");



        // Shows the computed target path before any unpacking starts.
        Toast.makeText(context, Information, Toast.LENGTH_SHORT).show();
        //检测解压位置，若不存在就创建全部文件夹
        File file = new File(Information);
        // mkdirs creates every missing parent, so the whole Android/data/<package> chain exists
        // before entries are written beneath it.
        if (!file.exists()) {
            file.mkdirs();
        }

        //解压
        try {
            // If the asset is absent, open throws IOException: its message is shown in place of the
            // coloured toast.
            InputStream is = context.getAssets().open(InformationName);
            // ZIP的解压缩
            try (ZipInputStream zipInputStream = new ZipInputStream(is)) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            // One buffer of 1024*1024*9 = 9,437,184 bytes is reused for every entry; each read
            // fills at most this much.
            byte[] buffer = new byte[1024 *1024*9];

            // 循环对每一个zip文件夹进行操作
            while (zipEntry != null) {

                // mkdir makes only the last level, so a directory entry succeeds only if its
                // parent already exists, as when the archive lists each parent before its
                // children.
                if (zipEntry.isDirectory()) {
                    file = new File(Information + File.separator + zipEntry.getName());
                    if (!file.exists()) {
                        file.mkdir();
                    }

                } else {
                    file = new File(Information + File.separator + zipEntry.getName());
                    if (!file.exists()) {
                        file.createNewFile();
                        try (FileOutputStream fo = new FileOutputStream(file)) {
                        int len;
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            fo.write(buffer, 0, len);
                        }
                        } catch (IOException e) {
                            // A half-written file would be kept by every later launch.
                            file.delete();
                            // Rethrowing reaches the outer catch, which ends the whole extraction
                            // with the error toast; entries written earlier stay on disk.
                            throw e;
                        }
                    }
                }//创建文件夹或创建文件 结束
                // Moving to the next entry also skips any unread data, such as the body of a file
                // that already existed.
                zipEntry = zipInputStream.getNextEntry();
            }//进行循坏 直到文件读取结束
            }
        } catch (IOException e) {
            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only after every entry was processed without an IOException.
        ColorTips.onShow(context);



    }

}
