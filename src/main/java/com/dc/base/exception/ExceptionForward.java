package com.dc.base.exception;

/**
 * 
 * 异常对象的转向
 * 
 */
public class ExceptionForward {
    /** 设置跳转到的URL */
    private String forwardPath = null;

    /**
     * 
     * @param forwardPath 跳转路径
     */
    public ExceptionForward(String forwardPath) {
        super();
        // The path is stored as given; null and empty strings are accepted without checks.
        this.forwardPath = forwardPath;
    }

    /**
     * Getter method
     * @return the forwardPath
     */
    public String getForwardPath() {
        return forwardPath;
    }

    /**
     * Setter method
     * @param forwardPath the forwardPath to set
     */
    public void setForwardPath(String forwardPath) {
        this.forwardPath = forwardPath;
    }

}
