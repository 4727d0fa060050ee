/*
 * The transaction-detail fields that a bill type's bank-check rows carry, as configured in
 * bei_detailextfields, and their copying onto a row.
 */
package kd.tmc.bei.common.helper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public class DetailInfoExtFieldsHelper {

    public static Map<String, Pair<String, DataType>> getDetailInfoFields(String billType) {
        Map<String, Pair<String, DataType>> fields = new LinkedHashMap<>();
        for (DynamicObject config : BusinessDataServiceHelper.load("bei_detailextfields", "billtype,fieldentry",
                new QFilter[]{new QFilter("billtype", "=", billType)})) {
            for (DynamicObject row : config.getDynamicObjectCollection("fieldentry")) {
                fields.put(row.getString("detailfield"), Pair.of(row.getString("billfield"), DataType.valueOf(row.getString("datatype"))));
            }
        }
        return fields;
    }

    /**
     * Copies the configured fields of the detail onto the bank-check row with their data types;
     * with none configured, the detail's id, billno and bizdate.
     */
    public static void setDetailInfoEntry(DynamicObject detail, DynamicObject row, Map<String, Pair<String, DataType>> fields) {
        if (fields.isEmpty()) {
            row.set("detailid", detail.getLong("id"));
            row.set("detailbillno", detail.getString("billno"));
            row.set("detailbizdate", detail.getDate("bizdate"));
            return;
        }
        fields.forEach((detailField, target) -> row.set(target.getKey(), convert(detail.get(detailField), target.getValue())));
    }

    private static Object convert(Object value, DataType type) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case StringType:
                return value.toString();
            case LongType:
                return Long.valueOf(value.toString());
            case BigDecimalType:
                return new BigDecimal(value.toString());
            default:
                return value;
        }
    }
}
