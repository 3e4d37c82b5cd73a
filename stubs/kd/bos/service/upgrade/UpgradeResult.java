// Stand-in for the host platform (kd.bos), not the real thing: what an upgrade hook reports;
// it succeeds until it is told otherwise.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success = true;
    private String errorInfo;
    private String log;
    private String el;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setEl(String el) {
        this.el = el;
    }
}
