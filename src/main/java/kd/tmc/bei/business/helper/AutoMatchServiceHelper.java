/*
 * Helpers of the auto-match TCC services: the phase parameters and the match list they carry as
 * JSON, versioned batch SQL, and the merging of bank-check flags.
 */
package kd.tmc.bei.business.helper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.CommonParam;
import kd.tmc.bei.common.param.AutoMatchInfoParam;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AutoMatchServiceHelper {

    public static CommonParam getCommonParam(Object param) {
        return (CommonParam) param;
    }

    public static List<AutoMatchInfoParam> getAutoMatchInfoList(CommonParam commonParam) {
        return SerializationUtils.fromJsonStringToList(commonParam.getString("autoMatchInfoList"), AutoMatchInfoParam.class);
    }

    /**
     * Runs the statement once per parameter array; true only when every run changed a row.
     */
    public static boolean executeBatchSql(String entity, String sql, List<Object[]> params) {
        return Arrays.stream(DB.executeBatch(DBRoute.of(entity), sql, params)).allMatch(count -> count > 0);
    }

    /**
     * Adds to the comma-separated old flags each of the given comma-separated flags that is not yet
     * among them, then cuts the result to maxLen characters (0 = no cut).
     */
    public static String mergeBankCheckFlag(String oldFlags, String flags, int maxLen) {
        Set<String> merged = new LinkedHashSet<>();
        for (String flag : ((EmptyUtil.isEmpty(oldFlags) ? "" : oldFlags) + "," + (EmptyUtil.isEmpty(flags) ? "" : flags)).split(",")) {
            if (!flag.trim().isEmpty()) {
                merged.add(flag.trim());
            }
        }
        String result = String.join(",", merged);
        return maxLen > 0 && result.length() > maxLen ? result.substring(0, maxLen) : result;
    }
}
