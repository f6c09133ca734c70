/*
 * Holds one code book entry: a value and its text within a type, a status, a description and an
 * optional parent id. CodeBookHelper indexes these objects by type and status, by parent id and by
 * value.
 */
package com.dc.base.util.codebook;

public class CodeBookVO {
    /**
     * Only this value counts as enabled when codes are cached; any other stored status, not just
     * -1, lands in the disabled list.
     */
    public final static int CODE_STATUS_USED = 1; // 启用
    public final static int CODE_STATUS_UNUSED = -1; // 禁用
    /**
     * No code is meant to carry this value. CodeBookHelper uses it as the key of the list that
     * holds every code of a type, and getSubSelectItemsByVTS treats it as "no status filter".
     */
    public final static int CODE_STATUS_ALL = 2; // 启用&禁用

    /**
     * 主键
     */
    private Long id;

    /**
     * 代码值
     */
    private String codeValue;

    /**
     * 描述
     */
    private String codeText;

    /**
     * 代码类型
     */
    private String codeType;

    /**
     * 状态
     */
    private Integer codeStatus;

    /**
     * 代码描述
     */
    private String codeDesc;
    /**
     * 父亲id
     */
    private Long parentId;

    public CodeBookVO() {

    }

    /**
     * Leaves id and parentId null, so a code built this way is neither a parent nor a child in the
     * sub-code lookups.
     */
    public CodeBookVO(String codeValue, String codeType, String codeText,
                      Integer codeStatus, String codeDesc) {
        this.codeValue = codeValue;
        this.codeType = codeType;
        this.codeText = codeText;
        this.codeStatus = codeStatus;
        this.codeDesc = codeDesc;
    }

    public CodeBookVO(Long id, String codeValue, String codeType,
                      String codeText, Integer codeStatus, String codeDesc, Long parentId) {
        this.id = id;
        this.codeValue = codeValue;
        this.codeType = codeType;
        this.codeText = codeText;
        this.codeStatus = codeStatus;
        this.codeDesc = codeDesc;
        this.parentId = parentId;
    }

    /**
     * 获得 主键
     *
     * @return
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置 主键
     *
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获得 代码值
     *
     * @return
     */
    public String getCodeValue() {
        return codeValue;
    }

    /**
     * 设置 代码值
     *
     * @param codeValue
     */
    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    /**
     * 获得 描述
     *
     * @return
     */
    public String getCodeText() {
        return codeText;
    }

    /**
     * 设置 描述
     *
     * @param codeText
     */
    public void setCodeText(String codeText) {
        this.codeText = codeText;
    }

    /**
     * 获得 代码类型
     *
     * @return
     */
    public String getCodeType() {
        return codeType;
    }

    /**
     * 设置 代码类型
     *
     * @param codeType
     */
    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    /**
     * 获得 状态 1 启用 -1 禁用
     *
     * @return
     */
    public Integer getCodeStatus() {
        return codeStatus;
    }

    /**
     * 设置 状态 1 启用 -1 禁用
     *
     * @param codeStatus
     */
    public void setCodeStatus(Integer codeStatus) {
        this.codeStatus = codeStatus;
    }

    /**
     * 获得 代码描述
     *
     * @return
     */
    public String getCodeDesc() {
        return codeDesc;
    }

    /**
     * 设置 代码描述
     *
     * @param codeDesc
     */
    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

}
