/*
 * Splash screen that waits a configured delay, shows a wait animation, then unpacks the app's main
 * OBB archive on a background thread into a per-version folder in internal storage and opens the
 * game activity. Unpacking is skipped when there is no OBB, or when the folder holds the done mark
 * that unZip writes last. unZip reports progress as a share of the total uncompressed size, which
 * getZipSize works out beforehand. A missing OBB, a finished folder, a completed unpack, and an
 * IOException or SecurityException all end in startGame.
 */
package com.ixrotix.foreign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.palace.AppActivity;
import com.ixrotix.palace.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ForeignLaunchActivity extends Activity {
    final String TAG = "LaunchActivity";
    /**
     * Divisor for the progress percentage, in bytes. It is reset to 1 before each unpack check,
     * then replaced by getZipSize, which may return -1.
     */
    long obbSize = 1;
    /**
     * Written into the update folder after the last entry is unpacked.
     */
    static final String UNZIP_DONE = ".unzip_done";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch);
        Log.i(TAG,"updatePath:"+getUpdatePath());
        // The delay is the launch_close_time integer resource, in milliseconds. The Handler posts
        // to the main thread that runs onCreate.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                ImageView loadBg = findViewById(R.id.loadBg);
                ImageView logo = findViewById(R.id.logo);
                ImageView waitAnimation = findViewById(R.id.waitAnimation);

                logo.setVisibility(View.INVISIBLE);
                loadBg.setVisibility(View.VISIBLE);
                waitAnimation.setVisibility(View.VISIBLE);

                // The wait view's background must be an AnimationDrawable, or this cast throws.
                AnimationDrawable animationDrawable = (AnimationDrawable) waitAnimation.getBackground();
                animationDrawable.start();

                // Unpacking runs off the UI thread. A failed unpack still opens the game, as a
                // missing OBB does.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"obbfile:"+getObbFilePath(ForeignLaunchActivity.this));
                        try {
                            Log.i(TAG,"开始解压");
                            unZipObb(ForeignLaunchActivity.this);
                        } catch (IOException | SecurityException e) {
                            e.printStackTrace();
                            startGame();
                        }
                    }
                }).start();


            }

        }, getResources().getInteger(R.integer.launch_close_time));

    }
    public void startGame(){
        Log.i(TAG,"开始游戏");
        // Posted to the UI thread because the unpack thread calls this. finish takes the splash
        // off the back stack.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ForeignLaunchActivity.this, AppActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in , android.R.anim.fade_out);
            }
        });
    }
    /**
     *获取应用版本号
     */
    public String getAppVersionName(){
        String versionName = null;
        try {
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(),0);
            versionName=pi.versionName;
        }catch (Exception e){
            Log.e("VersionInfo","Exception",e);
        }
        // Null when the package lookup fails, which makes the update folder end in "null".
        return versionName;
    }

    /**
     * 获取解压路径
     */
    public String getUpdatePath(){
        // One folder per version name. For example, version 2.0.13 unpacks to
        // files/palacedata/update/2.0.13, so a new version unpacks again into a fresh folder.
        return getFilesDir().getAbsolutePath() + "/palacedata/update/"+getAppVersionName();
    }

    /**
     * 获取obb文件的路径
     */
    public String getObbFilePath(Context context){
        String file_name = "";
        try {
            // Follows the expansion-file layout <external
            // storage>/Android/obb/<package>/main.<versionCode>.<package>.obb, so the name changes
            // with each versionCode.
            file_name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/"
                             + context.getPackageName() + File.separator
                             + "main." + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
                             + "." + context.getPackageName() + ".obb";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return file_name;
    }

    /**
     * A missing OBB, or a folder that an unpack has finished, goes straight to the game. Any other
     * folder is filled from the OBB.
     */
    public void unZipObb(Context context) throws IOException {
        // Reset so a size from an earlier call doesn't carry over when this call returns before
        // getZipSize.
        obbSize = 1;
        String obbFilePath = getObbFilePath(context);
        if(obbFilePath == null){
            Log.i(TAG,"没有obb文件");
            startGame();
            return;
        }
        File obbFile = new File(obbFilePath);
        if(!obbFile.exists()){
            Log.i(TAG,"obb文件不存在，需要去下载");
            // No folder is created and nothing is unpacked.
            startGame();
        }else {
            obbSize = getZipSize(obbFilePath);
            String updatePath = getUpdatePath();
            File updatePathFile = new File(updatePath);
            Log.i(TAG,"解压路径："+updatePath);
            //若解压目录不存在，创建解压目录，开始解压
            if(!updatePathFile.exists()){
                Log.i(TAG,"创建解压路径");
                // unZip also creates this path if needed, so it tries again if mkdirs fails here.
                updatePathFile.mkdirs();
                unZip(obbFile,updatePathFile.getAbsolutePath());
            }else {//若路径存在
                Log.i(TAG,"目录已经创建过");
                //判断是否解压里的内容存在，内容不存在，重新解压
                // An empty folder, or one without the mark that unZip writes last, is unpacked again.
                if(!new File(updatePathFile, UNZIP_DONE).exists()){
                    Log.i(TAG,"解压过的文件被删除");
                    // Unpacks over any files left by an interrupted run, and FileOutputStream
                    // overwrites the existing ones.
                    unZip(obbFile,updatePathFile.getAbsolutePath());
                }else {
                    //若内容存在，此处添加obb包文件对比逻辑
                    Log.i(TAG,"此处可添加文件对比逻辑");
                    // Finished content counts as done. It is not compared with the OBB.
                    startGame();
                }
            }
        }
    }

    public void unZip(File zipFileName, String extPlace) throws IOException {

        createDirectoryIfNeeded(extPlace);

        File f = new File(extPlace);
        // The canonical form resolves ".." and symbolic links, so each entry's path can be checked
        // by prefix against it.
        String destPath = f.getCanonicalPath();

        InputStream is;
        ZipInputStream zis;
        String filename;
        is = new FileInputStream(zipFileName);
        zis = new ZipInputStream(is);
        ZipEntry ze;
        Log.i(TAG,"开始解压");
        long count = 0;
        // size is -1 when getZipSize failed, and that makes every rate negative.
        long size = obbSize;
        while ((ze = zis.getNextEntry()) != null) {
            filename = ze.getName();

            // Need to create directories if not exists, or
            // it will generate an Exception...
            if (ze.isDirectory()) {
                // Directory entry names end with '/', which is cut off. For example, "assets/"
                // becomes extPlace/assets.
                File fmd = new File(extPlace + File.separator + filename.substring(0, filename.length()-1));
                fmd.mkdirs();
                continue;
            }
            File dstFileName = new File(extPlace + File.separator + filename);
            String dstPath = dstFileName.getCanonicalPath();
            // An entry that resolves outside destPath (e.g. "../x", or "../2.0.13-old/x" beside it) aborts the whole unpack.
            if (!dstPath.startsWith(destPath + File.separator)) {
                Log.i(TAG,"SecurityException");
                throw new SecurityException();
            }

            createDirectoryIfNeeded(dstFileName.getParent());

            dstFileName.createNewFile();
            FileOutputStream fout = new FileOutputStream(dstFileName);

            byte data[] = new byte[1024];
            int read = 0;
            while ((read = zis.read(data)) != -1){
                count += read;
                // count adds up across all entries, so the rate covers the whole archive. For
                // example, 524288 bytes read of 2097152 gives 100*524288/2097152 = 25.
                int rate =(int)(100 * count / size);
                Log.i(TAG,"解压进度："+rate);
                // Called for each chunk of up to 1 KB, so a large archive posts many UI updates.
                showProgress(rate);
                fout.write(data, 0, read);
                fout.flush();
            }
            fout.close();
        }
        zis.close();
        // Written only after every entry and the stream close succeed, so an unpack cut short by
        // an exception leaves no mark and is redone on the next launch.
        new File(extPlace, UNZIP_DONE).createNewFile();
        Log.i(TAG,"解压结束");
        startGame();
    }

    private void showProgress(int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvProgress = findViewById(R.id.tvProgress);
                // Values outside 0 to 100, such as the negatives produced when the size is -1,
                // hide the label, though its text is still set.
                if(progress < 0){
                    tvProgress.setVisibility(View.INVISIBLE);
                }else if(progress > 100){
                    tvProgress.setVisibility(View.INVISIBLE);
                }else {
                    tvProgress.setVisibility(View.VISIBLE);
                }
                tvProgress.setText(progress+ "%");
            }
        });

    }

    public static String createDirectoryIfNeeded(String dstFilePath) {
        File dstFile=new File(dstFilePath);
        // Returns the path it was given, whether or not mkdirs succeeds.
        if(!dstFile.exists()||!dstFile.isDirectory()){
            dstFile.mkdirs();
        }
        return dstFilePath;
    }
    /**
     * Sums the uncompressed sizes of all entries. Returns -1 if the archive can't be opened, so the
     * progress is negative and hidden.
     */
    private static long getZipSize(String filename) {
        long size = -1;
        try {
            // Reads the entry sizes without extracting. For example, entries of 1000 and 3000
            // bytes give 4000.
            ZipFile f = new ZipFile(filename);
            Enumeration<? extends ZipEntry> entry = f.entries();
            long total = 0;
            while(entry.hasMoreElements()) {
                total += entry.nextElement().getSize();
            }
            size = total;
            f.close();
        } catch (IOException e) {
        }
        return size;
    }

}
