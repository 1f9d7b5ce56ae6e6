package app.symezo.com.utils;

import android.content.Context;

public class HReaderResUtils {

    /**
     * 通过其名字查找 id
     *
     * @param type 类型
     * @param name 名称
     * @return 资源的id，找不到0
     */
    public static int getIdByName(Context context, String type, String name) {
        // The lookup uses the application's package and returns 0 when the type or name matches
        // nothing.
        return context.getApplicationContext().getResources().getIdentifier(name, type,
                context.getApplicationContext().getPackageName());
    }
}
