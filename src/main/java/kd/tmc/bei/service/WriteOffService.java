/*
 * Thin entry points that pass write-off, write-off cancellation, claim verification, journal
 * reconciliation and claim cancellation calls to the service from WriteOffServiceFactory,
 * returning its GenericServiceResult unchanged. Methods that take an untyped paramList first
 * serialize it to JSON and read it back as a list of WriteOffParam. Callers may therefore pass any
 * structure whose fields map onto WriteOffParam.
 */
package kd.tmc.bei.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.service.GenericServiceResult;
import kd.tmc.bei.business.service.writeoff.WriteOffServiceFactory;
import kd.tmc.bei.common.param.WriteOffParam;

/**
 * 核销相关接口
 */
public class WriteOffService {

    /**
     * 核销交易明细
     * @param bizType 业务类型
     * @param confirmType 确认类型
     * @param paramList 核销参数(List<WriteOffParam>)
     */
    public GenericServiceResult<Map<String, Object>> doWriteOff(String bizType, String confirmType, Object paramList) {
        // The JSON round trip turns, for example, a list of maps into typed WriteOffParam objects.
        // The service itself is fetched from the factory on each call.
        String jsonList = SerializationUtils.toJsonString(paramList);
        return WriteOffServiceFactory.getWriteOffService()
                .writeOffBill(bizType, confirmType, SerializationUtils.fromJsonStringToList(jsonList, WriteOffParam.class));
    }

    /**
     * 取消核销记录
     * @param bizType 业务类型
     * @param batchIdList 核销批次id
     */
    public GenericServiceResult<Map<String, Object>> cancelWriteOff(String bizType, List<String> batchIdList) {
        // Batch ids are passed through as given; no conversion is needed since the list is already
        // typed.
        return WriteOffServiceFactory.getWriteOffService().cancelWriteOffBill(bizType, batchIdList);
    }

    /**
     * 认领核销交易明细
     */
    public GenericServiceResult<Map<String, Object>> claimVerify(Object paramList) {
        String jsonList = SerializationUtils.toJsonString(paramList);
        return WriteOffServiceFactory.getWriteOffService().claimVerify(SerializationUtils.fromJsonStringToList(jsonList, WriteOffParam.class));
    }

    /**
     * 日记账勾兑核销交易明细
     */
    public GenericServiceResult<Map<String, Object>> claimTransCampOn(Object paramList) {
        String jsonList = SerializationUtils.toJsonString(paramList);
        return WriteOffServiceFactory.getWriteOffService().claimTransCampOn(SerializationUtils.fromJsonStringToList(jsonList, WriteOffParam.class));
    }

    /**
     * 取消认领核销记录
     */
    public GenericServiceResult<Map<String, Object>> claimCancelVerify(String batchId) {
        return WriteOffServiceFactory.getWriteOffService().claimCancelVerify(batchId);
    }
}
