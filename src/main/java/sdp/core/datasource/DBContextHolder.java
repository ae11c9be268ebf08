/*
 * Per-thread record of the data source key in use, plus a shared list of known keys that
 * containsDataSource checks.
 */
package sdp.core.datasource;

import java.util.ArrayList;
import java.util.List;

public class DBContextHolder {
    private static final ThreadLocal<String> contextHolder = new ThreadLocal<>();
    /**
     * Static and mutable, shared by all threads, and empty at start.
     */
    public static List<String> dataSourceKeys = new ArrayList<>();

    public DBContextHolder() {
    }

    public static void setDatasourceType(String dbType) {
        contextHolder.set(dbType);
    }

    public static String getDatasourceType() {
        return contextHolder.get();
    }

    public static void clearDatasourceType() {
        contextHolder.remove();
    }

    public static boolean containsDataSource(String dataSourceId) {
        return dataSourceKeys.contains(dataSourceId);
    }
}
