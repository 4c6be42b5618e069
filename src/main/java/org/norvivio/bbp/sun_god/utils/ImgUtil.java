/*
 * Small UI and storage helpers: a check that external storage is mounted for read and write, a
 * reflective switch on a dialog's mShowing flag, and a short toast.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ImgUtil {

    /**
     *判断内存卡是否可用
     */
    public static boolean IsSdCardAvailable(){
        boolean mExternalStorageAvailable = false;
        try{
            //获取SD的状态
            String state = Environment.getExternalStorageState();
            //判断是否可读写
            if(state.equals(Environment.MEDIA_MOUNTED)){
                mExternalStorageAvailable = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return mExternalStorageAvailable;
    }
    
    public static void setClosable(DialogInterface dialog, boolean closable)
    {
        try
        {
            // Looks up mShowing on the dialog's direct superclass, so this works only when the
            // runtime class directly extends the class declaring that field. Any failure is
            // printed and ignored.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
            field.setAccessible(true);  
            // 通过反射直接改写mShowing变量
            field.set(dialog, closable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 弹出消息提示
     *
     * @param context 上下文
     * @param info    提示信息
     */
    public static void toastInfo(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
    
}
