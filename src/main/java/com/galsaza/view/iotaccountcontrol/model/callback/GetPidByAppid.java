package com.galsaza.view.iotaccountcontrol.model.callback;

import java.util.List;

/** Reply of the project lookup by app id (read with Gson): the app's projects and their MCU names. */
public class GetPidByAppid {
    private String code;
    private List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String projectId;
        private String projectName;
        private List<MCUNameListBean> mcuNameList;

        public String getProjectId() {
            return projectId;
        }

        public String getProjectName() {
            return projectName;
        }

        public List<MCUNameListBean> getMcuNameList() {
            return mcuNameList;
        }
    }

    public static class MCUNameListBean {
        private String mcuName;

        public String getMcuName() {
            return mcuName;
        }
    }
}
