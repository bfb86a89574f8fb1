package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.Backgrounder;

import java.lang.reflect.Proxy;

/**
 * Stands in for the program's main window where a job only reaches it for its background executor or
 * to refresh views: every view answers with an empty reply of its return type.
 */
public class TestUI {
    private static final Backgrounder backgrounder = new Backgrounder(null);

    public static void install() {
        Commons.getInstance(FastDrawController.class).setCurrentUI(view(FastDrawUI.class));
    }

    @SuppressWarnings("unchecked")
    private static <T> T view(Class<T> type) {
        return (T) Proxy.newProxyInstance(TestUI.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == Backgrounder.class) return backgrounder;
            if (r == String.class) return "";
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            return r.isInterface() ? view(r) : null;
        });
    }
}
