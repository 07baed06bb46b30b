/*
 * Response for the registration-time lookup of existing company names. It extends BaseResult with
 * a data list of RegistedEnt entries, each carrying only a name.
 */
package com.zallevan.officehelper.activity.regist.dto.result;

import com.zallevan.officehelper.protocol.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 注册时查询已注册企业名称返回
 */
public class GetRegistedEntNames extends BaseResult {

    private static final long serialVersionUID = 1L;

    private List<RegistedEnt> data;

    public List<RegistedEnt> getData() {
        return data;
    }

    public void setData(List<RegistedEnt> data) {
        this.data = data;
    }

    /**
     * 已注册的企业
     */
    public static class RegistedEnt implements Serializable {

        /**
         * The fixed serialVersionUID keeps serialized RegistedEnt instances readable across builds
         * that leave its fields unchanged.
         */
        private static final long serialVersionUID = 1L;

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
