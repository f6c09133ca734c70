package com.dc.base.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class ExcelWriter {
    public static final Log LOG = LogFactory.getLog(ExcelWriter.class);
    private WritableCellFormat titleStyle; // 标题样式
    private WritableCellFormat headStyle;//  表头样式
    private WritableCellFormat valueStyle;// 数据样式

    // 标题
    private String title;
    private String sheetTitle;
    /**
     * 索引列名称 <p>如果为null或空字符串则无此列
     */
    private String indexName;
    /** 表头 */
    private String[] heads;
    /** 数据字段名集合 */
    private String[] fieldNames;
    /** 数据集合 */
    private List values;
    /** 附加列数据集合 <key>索引列,从0开始计算 <value>附加列的值 */
    private Map<Integer, List<String>> moreDataValues;

    private Map<String, Method> methodMap;
    private List<String> noMethodFieldNames;
    /**
     * 写入Excel时是否需要写入字段名（隐藏）
     */
    private boolean needFieldName = false;

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setNeedFieldName(boolean needFieldName) {
        this.needFieldName = needFieldName;
    }

    /**
     * 设置附加列内容；主要用于显示除数据字段(VO)外的附加信息，如设置任务状态等
     * <p><key>索引列,从0开始计算
     * <p><value>附加列的值
     * @param moreDataValues
     */
    public void setMoreDataValues(Map<Integer, List<String>> moreDataValues) {
        this.moreDataValues = moreDataValues;
    }

    /**
     * @param heads  显示的标题
     * @param fieldNames 字段名
     * @param values 数据
     */
    public ExcelWriter(String[] heads, String[] fieldNames, List values) {
        this(null, heads, fieldNames, values);
    }

    /**
     * @param heads  显示的标题
     * @param fieldNames 字段名
     * @param values 数据
     */
    public ExcelWriter(List<String> heads, List<String> fieldNames, List values) {
        this(null, heads, fieldNames, values);
    }

    /**
     * @param title 标题
     * @param heads  显示的标题
     * @param fieldNames 字段名
     * @param values 数据
     */
    public ExcelWriter(String title, List<String> heads,
                       List<String> fieldNames, List values) {
        this(title, heads.toArray(new String[0]), fieldNames.toArray(new String[0]),
                values);
    }

    /**
     * @param sheetTitle 命名每一个sheet页的名称
     * @param title 标题
     * @param heads  显示的标题
     * @param fieldNames 字段名
     * @param values 数据
     */
    public ExcelWriter(String sheetTitle, String title, List<String> heads, List<String> fieldNames, List values) {
        this(sheetTitle, title, heads.toArray(new String[]{}), fieldNames.toArray(new String[]{}), values);
    }

    /**
     * @param sheetTitle 命名每一个sheet页的名称
     * @param title 标题
     * @param heads  显示的标题
     * @param fieldNames 字段名
     * @param values 数据
     */
    public ExcelWriter(String sheetTitle, String title, String[] heads, String[] fieldNames, List values) {
        this(title, heads, fieldNames, values);
        this.sheetTitle = sheetTitle;
    }

    /**
     * @param title 标题
     * @param heads  显示的标题
     * @param fieldNames 字段名
     * @param values 数据
     */
    public ExcelWriter(String title, String[] heads, String[] fieldNames,
                       List values) {
        // data init
        try {
            WritableFont titleFont = new WritableFont(WritableFont.TIMES, 12,
                    WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
                    Colour.BLACK);
            titleStyle = new WritableCellFormat(titleFont);
            titleStyle.setAlignment(Alignment.CENTRE);// 水平居中
            titleStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
            titleStyle.setBorder(Border.ALL, BorderLineStyle.THIN); // 黑色边线

            WritableFont headFont = new WritableFont(WritableFont.TIMES, 11,
                    WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
                    Colour.BLACK);
            headStyle = new WritableCellFormat(headFont);
            headStyle.setAlignment(Alignment.CENTRE);// 水平居中
            headStyle.setVerticalAlignment(VerticalAlignment.CENTRE);

            WritableFont valueFont = new WritableFont(WritableFont.TIMES, 11,
                    WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE,
                    Colour.BLACK);
            valueStyle = new WritableCellFormat(valueFont);
            valueStyle.setAlignment(Alignment.CENTRE);// 水平居中
            valueStyle.setVerticalAlignment(VerticalAlignment.CENTRE);

        } catch (WriteException e) {
            LOG.info("Excel输出样式初始化失败!", e);
        }

        this.title = title;
        this.heads = heads;
        this.fieldNames = fieldNames;
        this.values = values;

        // Rejects empty heads or fieldNames; unequal lengths are accepted.
        if (heads.length == 0 || fieldNames.length == 0) {
            throw new IllegalArgumentException("不能处理heads或fieldNames长度为0的数据!");
        }

        methodMap = new HashMap();
        noMethodFieldNames = new ArrayList();

        // Initialised here so that every constructor chain, which all end in this one, has a
        // converter map before addConvert is called.
        convertorMap = new HashMap<>();
    }

    /**
     * 自定义class样式
     * @param titleStyle
     * @param headStyle
     * @param valueStyle
     * @param title
     * @param heads
     * @param fieldNames
     * @param values
     */
    public ExcelWriter(WritableCellFormat titleStyle,
                       WritableCellFormat headStyle, WritableCellFormat valueStyle, String title,
                       List<String> heads, List<String> fieldNames, List values) {
        this(title, heads, fieldNames, values);
        // Null arguments keep the default styles built by the chained constructor.
        if (titleStyle != null)
            this.titleStyle = titleStyle;
        if (headStyle != null)
            this.headStyle = headStyle;
        if (valueStyle != null)
            this.valueStyle = valueStyle;
    }

    /**
     * 自定义class样式
     * @param titleStyle
     * @param headStyle
     * @param valueStyle
     * @param title
     * @param heads
     * @param fieldNames
     * @param values
     */
    public ExcelWriter(WritableCellFormat titleStyle,
                       WritableCellFormat headStyle, WritableCellFormat valueStyle, String title,
                       String[] heads, String[] fieldNames, List values) {
        this(title, heads, fieldNames, values);
        if (titleStyle != null)
            this.titleStyle = titleStyle;
        if (headStyle != null)
            this.headStyle = headStyle;
        if (valueStyle != null)
            this.valueStyle = valueStyle;
    }

    public void writeFile(File file) throws IOException, RowsExceededException,
            WriteException {
        // The file must already exist; it is then overwritten with the new workbook.
        if (!file.exists())
            throw new FileNotFoundException();

        WritableWorkbook wwb = Workbook.createWorkbook(file);
        writeExcel(wwb);
    }

    /**
     * 将Excel写入输出流.
     */
    public void writeToOutStream(OutputStream outputStream) throws IOException, RowsExceededException, WriteException {
        WritableWorkbook wwb = Workbook.createWorkbook(outputStream);
        writeExcel(wwb);
    }

    /**
     * 此方法将导致输出流直接写出数据
     *
     */
    public InputStream writeToInputStreamBack() throws IOException {
        // The workbook is written on a separate thread because a piped stream cannot be read and
        // written on one thread without blocking once the pipe buffer is full.
        final PipedInputStream pis = new PipedInputStream();
        final PipedOutputStream pos = new PipedOutputStream();
        pos.connect(pis);

        new Thread() {
            public void run() {
                try {
                    writeToOutStream(pos);
                } catch (Exception e) {
                    LOG.error("向流中输出excel失败!", e);
                } finally {
                    // Closing the writing end ends the stream for the reader, which closes its own
                    // end; a write failure is only logged, so the reader sees a truncated stream
                    // rather than an exception.
                    try {
                        pos.close();
                    } catch (IOException e) {
                        LOG.error("流通道关闭失败!", e);
                    }
                }
            }
        }.start();

        return pis;

    }

    // Closes the workbook after writing; callers must not reuse it.
    private void writeExcel(WritableWorkbook wwb) throws RowsExceededException, WriteException, IOException {
        String localTile = StringUtils.isNullString(sheetTitle) ? "新选项卡" : sheetTitle;
        int i = 0;
        WritableSheet ws = null;
        // 每个sheet页最多写入MAX_SIZE_PER_SHEET条数据,至少创建一个sheet页
        for (; ; i ++) {
            // Sheets are named base, base2, base3, ...
            ws = wwb.createSheet(i > 0 ? localTile + (i + 1) : localTile, i);
            // A sheet is filled in the loop only while more rows remain after it; the last sheet,
            // possibly empty, is written after the loop, so an empty list still yields one sheet.
            // Example: 131000 rows gives two sheets of 65500; 131001 rows gives a third of one row.
            if ((i + 1) * MAX_SIZE_PER_SHEET < values.size()) {
                List sub = values.subList(i * MAX_SIZE_PER_SHEET, (i+1) * MAX_SIZE_PER_SHEET);
                writeSheet(ws, sub, i * MAX_SIZE_PER_SHEET);
            } else {
                break;
            }
        }

        // i is the index of the last sheet created; it takes the remainder from i *
        // MAX_SIZE_PER_SHEET to the end.
        List sub = values.subList(i * MAX_SIZE_PER_SHEET, values.size());

        writeSheet(ws, sub, i * MAX_SIZE_PER_SHEET);

        wwb.write();
        wwb.close();
    }

    // firstIndex is the overall index of the sheet's first row, which keys its extra column data.
    private void writeSheet(WritableSheet ws, List values, int firstIndex) throws WriteException, RowsExceededException {
        int colOffset = 0,//值的列偏移量
		    rowOffset = 0;// 值的行偏移量
        if (!StringUtils.isNullString(indexName)) {
            colOffset = 1;
        }

        if (!StringUtils.isNullString(title)) {
            // The title row spans all head columns plus the index column when present.
            ws.mergeCells(0, 0, heads.length - 1 + colOffset, 0);
            ws.addCell(new Label(0, 0, title, titleStyle));
            rowOffset = 1;
        }
        if (!StringUtils.isNullString(indexName)) {
            ws.addCell(new Label(0, rowOffset, indexName, headStyle));// 设置索引列的标题
            ws.setColumnView(0, 15);
        }
        for (int colIndex = 0; colIndex < heads.length; colIndex++) {
            ws.addCell(new Label((colIndex + colOffset), rowOffset, heads[colIndex], headStyle));// 设置标题
            ws.setColumnView(colIndex + colOffset, 15);
        }

        // The field-name row sits under the headers and is hidden, taking one extra row before
        // data starts.
        if (needFieldName) {
            rowOffset++;
            for (int colIndex = 0; colIndex < fieldNames.length; colIndex++) {
                ws.addCell(new Label((colIndex + colOffset), rowOffset, fieldNames[colIndex], headStyle));// 设置字段名
                ws.getRowView(rowOffset).setHidden(true);//隐藏
            }
        }

        // Data row r lands at sheet row r + 1 + rowOffset; the index column restarts at 1 on every
        // sheet.
        for (int dataIndex = 0; dataIndex < values.size(); dataIndex++) {
            if (!StringUtils.isNullString(indexName)) {
                ws.addCell(new Label(0, (dataIndex + 1 + rowOffset), String.valueOf(dataIndex + 1), valueStyle));// 添加索引列数据
            }

            Object obj = values.get(dataIndex);
            for (int fieldIndex = 0, fieldNamesLength = fieldNames.length; fieldIndex < fieldNamesLength; fieldIndex++) {
                String fieldName = fieldNames[fieldIndex];
                // Getter lookup is cached per field name using the first row's class; later rows
                // are assumed to share that class.
                if (!methodMap.containsKey(fieldName)
                        && !noMethodFieldNames.contains(fieldName))
                    analysisMethod(obj, fieldName);
                Object value = null;
                try {
                    // A field with no getter is skipped and gets no cell at all, not even an empty
                    // one.
                    if (methodMap.get(fieldName) == null) {
                        continue;
                    }
                    value = methodMap.get(fieldName).invoke(obj);
                    if (convertorMap.containsKey(fieldName)) {
                        value = convertorMap.get(fieldName).convert(value);
                    }
                } catch (Exception e) {
                    LOG.debug("无法获取当前字段(" + fieldName + ")的值!如果是附加字段,请无视此异常.", e);
                } finally {
                    // Runs even after an exception, so a failed getter or converter still leaves
                    // an empty cell.
                    ws.addCell(new Label(fieldIndex + colOffset, (dataIndex + 1 + rowOffset),
                            value == null ? "" : value.toString(), valueStyle));
                }
            }

            // add more column datas
            if (moreDataValues != null) {
                // The map is keyed by the row index within the overall list, so on later sheets
                // the keys go on from the previous sheet's last row.
                List<String> moreDatas = moreDataValues.get(firstIndex + dataIndex);
                if (moreDatas != null) {
                    for (int moreIndex = 0,
                        moreDataLength = moreDatas.size();
                        moreIndex < moreDataLength; moreIndex++) {
                        // Extra columns start right after the field columns.
                        ws.addCell(new Label(fieldNames.length + moreIndex + colOffset,
                                dataIndex + 1 + rowOffset,
                                moreDatas.get(moreIndex) == null ? "" : moreDatas.get(moreIndex),
                                valueStyle));
                    }
                }
            }
        }
    }

    // Kept below the 65536-row limit of the legacy xls format, leaving room for the title, header
    // and hidden field-name rows.
    private static final int MAX_SIZE_PER_SHEET = 65500;
    private Map<String, Convertor> convertorMap;

    // Applied to the raw getter value before it is turned into text; null is passed through to the
    // converter.
    public interface Convertor {
        Object convert(Object value);
    }

    public void addConvert(String fieldName, Convertor convertor) {
        convertorMap.put(fieldName, convertor);
    }

    // The field must be declared on the object's own class, and so must the get-prefixed getter;
    // inherited members fail and the name is then remembered as having no getter.
    private void analysisMethod(Object obj, String fieldName) {
        try {
            obj.getClass().getDeclaredField(fieldName);
            Method method = obj.getClass().getDeclaredMethod("get"
                    + StringUtils.upperFirstChar(fieldName));
            if (!Modifier.isPublic(method.getModifiers()))
                method.setAccessible(true);
            methodMap.put(fieldName, method);
        } catch (Exception e) {
            noMethodFieldNames.add(fieldName);
            LOG.debug("给定的fieldNames中含有名称: " + fieldName + ", "
                    + "但给定的数据对象不含此名称的字段.错误原因:" + e);
        }

    }

}
