/*
 * Keeps the code book in three static in-memory indexes and answers lookups from them.
 * reloadCodeBook groups a flat list of codes by type and status, by parent id, and by code value,
 * then swaps the new maps in; CodeBookManager fills them at startup through reload. The static
 * getters only read these maps, so reloadCodeBook must have run once before any getter is called,
 * or they meet a null map. The non-empty lists handed out are unmodifiable and keep the order the
 * codes were supplied in.
 */
package com.dc.base.util.codebook;

import com.dc.base.web.tags.SelectItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * codeMap用于缓存所有的CodeBook数据
 * codeBookMap用于根据code缓存和检索CodeBookVO数据项
 */
public class CodeBookHelper {
    protected static Log logger = LogFactory.getLog(CodeBookHelper.class.getName());

    protected CodeBookManager codeBookManager;
    /**
     * Maps code type to status key (USED, UNUSED, ALL), and each status key to the codes of that
     * type in supply order.
     */
    static volatile Map<String, Map<Integer, List<CodeBookVO>>> codeMap;
    /**
     * Maps a parent id to the codes whose parentId equals it, in supply order.
     */
    static volatile Map<Long, List<CodeBookVO>> subCodesMap;
    /**
     * Maps code value to code across all types; when two codes share a value, the one supplied
     * later wins.
     */
    static volatile Map<String, CodeBookVO> codeBookMap;

    public CodeBookHelper(CodeBookManager codeBookManager) {
        this.codeBookManager = codeBookManager;
    }

    /**
     * Unboxes the stored status and compares it with 1, so every other value counts as not used.
     */
    protected static boolean isCodeBookUsed(CodeBookVO codeBook) {
        return codeBook.getCodeStatus() == CodeBookVO.CODE_STATUS_USED;
    }

    // 根据类型取得一组代码
    public static List<CodeBookVO> getByType(String type, Integer status) {
        logger.debug(MessageFormat.format("CodeBookHelper.getByType {0} {1}", type, status));

        // A type that was never loaded has no entry. A loaded type always has all three status
        // lists, but a status other than the three constants finds none. Both cases give an empty
        // list.
        Map<Integer, List<CodeBookVO>> map = codeMap.get(type);
        if (map != null) {
            List<CodeBookVO> list = map.get(status);
            if (list == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(list);
        } else { // empty
            return Collections.emptyList();
        }
    }

    // 根据类型取得一组SelectItem
    public static List<SelectItem> getSelectItemsByType(String type) {
        logger.debug(MessageFormat.format("CodeBookHelper.getSelectItemsByType {0}", type));

        // Defaults to enabled codes only.
        return getSelectItemsByType(type, CodeBookVO.CODE_STATUS_USED);
    }

    // 根据类型和状态取得一组SelectItem
    public static List<SelectItem> getSelectItemsByType(String type, int status) {
        logger.debug(MessageFormat.format("CodeBookHelper.getSelectItemsByType {0} {1}", type, status));

        List<SelectItem> resultList = new ArrayList<SelectItem>();

        List<CodeBookVO> list = getByType(type, status);

        for (CodeBookVO codeBook : list) {
            SelectItem selectItem = new SelectItem();
            selectItem.setSelectText(codeBook.getCodeText());
            selectItem.setSelectValue(codeBook.getCodeValue());
            resultList.add(selectItem);
        }

        return Collections.unmodifiableList(resultList);
    }

    // 根据父code和类型和状态取得一组SelectItem
    public static List<SelectItem> getSubSelectItemsByVTS(String value, String type, Integer status) {
        logger.debug(MessageFormat.format(
                "CodeBookHelper.getSelectItemsByParent [value:type:status]=[{0}:{1}:{2}]", type, value, status));

        List<SelectItem> resultList = new ArrayList<SelectItem>();

        // A blank value or type gives an empty list without touching the caches.
        if (StringUtils.isBlank(value) || StringUtils.isBlank(type)) {
            return resultList;
        }

        List<CodeBookVO> list = getByType(type, CodeBookVO.CODE_STATUS_ALL);
        CodeBookVO parentVO = null;
        // There is no break, so if several codes of the type share the value, the last one becomes
        // the parent.
        for (CodeBookVO vo : list) {
            if (vo.getCodeValue().equals(value)) {
                parentVO = vo;
            }
        }
        // subCodesMap is keyed by id, so a parent without an id can have no children there.
        if (parentVO == null || parentVO.getId() == null) {
            return resultList;
        }
        List<CodeBookVO> subList = subCodesMap.get(parentVO.getId());
        if (subList != null) {
            for (CodeBookVO codeBook : subList) {
                // STATUS is null,then is select all
                if (null != status
                        && CodeBookVO.CODE_STATUS_ALL != status.intValue()) {
                    if (!status.equals(codeBook.getCodeStatus())) {
                        continue;
                    }
                }
                SelectItem selectItem = new SelectItem();
                selectItem.setSelectText(codeBook.getCodeText());
                selectItem.setSelectValue(codeBook.getCodeValue());
                resultList.add(selectItem);
            }
        }
        return Collections.unmodifiableList(resultList);
    }

    /**
     * 根据值取得对应的码文本
     *
     * @param value
     * @return
     */
    public static String getTextByValue(String value) {
        if (StringUtils.isBlank(value)) {
            return "";
        } else {
            // The value is trimmed for the lookup, but the message below logs it untrimmed.
            CodeBookVO codeBookVO = codeBookMap.get(StringUtils.trim(value));
            if (codeBookVO == null) {
                String msg = "CodeKey " + value + " does not exist!";
                logger.info(msg);
                return "";
            } else {
                return codeBookVO.getCodeText();
            }
        }
    }

    /**
     * 根据值和类型取得对应的码文本
     *
     * @param value
     * @param type  值类型
     * @return
     */
    public static String getTextByValueAndType(String value, String type) {
        if (StringUtils.isBlank(value) || StringUtils.isBlank(type)) {
            return "";
        }
        // Searches enabled and disabled codes, and the first match in supply order wins, unlike
        // getSubSelectItemsByVTS.
        List<CodeBookVO> list = getByType(type, CodeBookVO.CODE_STATUS_ALL);
        for (CodeBookVO vo : list) {
            if (vo.getCodeValue().equals(value)) return vo.getCodeText();
        }
        String msg = "CodeKey " + value + " does not exist!";
        logger.info(msg);
        return "";
    }

    /**
     * 根据码和类型取得对应的值文本
     *
     * @param text
     * @param type 码类型
     * @return
     */
    public static String getValueByTextAndType(String text, String type) {
        if (StringUtils.isBlank(text) || StringUtils.isBlank(type)) {
            return "";
        }
        List<CodeBookVO> list = getByType(type, CodeBookVO.CODE_STATUS_ALL);
        for (CodeBookVO vo : list) {
            // This is a reverse lookup on the exact text; if texts repeat within a type, the first
            // code's value is returned.
            if (vo.getCodeText().equals(text)) return vo.getCodeValue();
        }
        String msg = "CodeValue " + text + " does not exist!";
        logger.info(msg);
        return "";
    }


    // 重新缓存一遍codebook的list
    @Deprecated
    public synchronized void reload() {
        // The maps are built and swapped in by reloadCodeBook, from the manager's current list.
        reloadCodeBook(codeBookManager.getCodeBookList());
    }

    @Required
    public void setCodeBookManager(CodeBookManager codeBookManager) {
        this.codeBookManager = codeBookManager;
    }

    /**
     * 影响全局的操作
     *
     * @param list
     */
    public static void reloadCodeBook(List<CodeBookVO> list) {
        logger.info("CodeBookHelper.reload");

        // New maps are filled and swapped in at the end, so a reader during a reload keeps seeing
        // the previous complete maps.
        Map<String, Map<Integer, List<CodeBookVO>>> newCodeMap =
                new LinkedHashMap<String, Map<Integer, List<CodeBookVO>>>();
        Map<Long, List<CodeBookVO>> newSubCodesMap = new LinkedHashMap<Long, List<CodeBookVO>>();
        Map<String, CodeBookVO> newCodeBookMap = new LinkedHashMap<String, CodeBookVO>();

        for (CodeBookVO codeBook : list) {

            // Indexes by value regardless of type, so a later duplicate value replaces the earlier
            // entry.
            newCodeBookMap.put(codeBook.getCodeValue(), codeBook);

            String codeType = codeBook.getCodeType();
            Map<Integer, List<CodeBookVO>> map = newCodeMap.get(codeType);
            // Each new type starts with all three status lists, so the map.get calls below always
            // find a list for these keys.
            if (map == null) {
                map = new LinkedHashMap<Integer, List<CodeBookVO>>();
                map.put(CodeBookVO.CODE_STATUS_UNUSED, new ArrayList<CodeBookVO>());
                map.put(CodeBookVO.CODE_STATUS_USED, new ArrayList<CodeBookVO>());
                map.put(CodeBookVO.CODE_STATUS_ALL, new ArrayList<CodeBookVO>());
                newCodeMap.put(codeType, map);
            }

            // For example, three codes of one type with statuses 1, -1 and 0 give a USED list of
            // one, an UNUSED list of two and an ALL list of three.
            if (isCodeBookUsed(codeBook)) {
                map.get(CodeBookVO.CODE_STATUS_USED).add(codeBook);
            } else {
                map.get(CodeBookVO.CODE_STATUS_UNUSED).add(codeBook);
            }

            map.get(CodeBookVO.CODE_STATUS_ALL).add(codeBook);

            // A code with a null parentId gets no entry here, so it is never listed as anyone's
            // child.
            if (codeBook.getParentId() != null) {
                if (!newSubCodesMap.containsKey(codeBook.getParentId())) {
                    List<CodeBookVO> subList = new ArrayList<CodeBookVO>();
                    newSubCodesMap.put(codeBook.getParentId(), subList);
                }
                List<CodeBookVO> subList = newSubCodesMap.get(codeBook
                        .getParentId());
                subList.add(codeBook);
            }
        }
        // Holding the class lock while assigning keeps two concurrent reloads from interleaving
        // their three assignments, so all three fields come from the same reload.
        synchronized (CodeBookHelper.class) {
            codeMap = newCodeMap;
            subCodesMap = newSubCodesMap;
            codeBookMap = newCodeBookMap;
        }
        logger.info("对内存中的CodeBook(重)载入结束，本次载入数量="+list.size());
    }

}
