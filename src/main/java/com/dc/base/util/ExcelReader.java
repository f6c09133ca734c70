/*
 * Reads the data rows of a jxl workbook into new instances of E, matching each column to a setter
 * on E through the names in a field-definition row, and can write the rows a caller marks as
 * failed into a new workbook. A constructor reads the title and field rows, and analysisStructure
 * builds the column-to-setter map that next() uses to fill one object per row. Columns with no
 * matching setter are kept as extra data for that row. hasNext() loads sheets and moves across
 * them unless a single sheet was chosen. setCurrentError records the row last read, and
 * writeErrorFile or writeErrorToInputStreamBack writes the head rows, those rows and their
 * messages.
 */
package com.dc.base.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 读取excel方法的封装
 * 支持写出失败记录
 */
public class ExcelReader<E> implements Iterator<E>, Iterable<E>{
	
	public static final Log LOG = LogFactory.getLog(ExcelReader.class);
	private Class<E> clz;
	private Workbook workbook;
	private int maxSheets = 0;//最大页码
	private int titleRowIndex = 0;//标题所在行下标
	private int fieldDefineRowIndex = 1;//字段定义所在行下标
	private int dataStartRowIndex = 2;//数据开始行下标
	/**
	 * Row count of currentSheet, refreshed by hasNext() whenever a sheet is started.
	 */
	private int currenSheetMaxRows = 0;
	private int currentSheetIndex = 0;
	/**
	 * Starts equal to dataStartRowIndex; hasNext() treats that equality as the start of a fresh
	 * sheet.
	 */
	private int currentRowIndex = dataStartRowIndex;
	private Sheet currentSheet;
	/**
	 * Keyed by column index; EMPTY_ENTRY marks a named column without a usable setter, and columns
	 * with no key are ignored.
	 */
	private Map<Integer,Entry> methodMap;
	private List<Cell[]> errorRows;
	private List<String> errorMsgs;
	private List<Cell[]> headRows;//头行
	private List<String> fieldNames;
	/**
	 * Set by the first hasNext(); after that the row-index setters throw.
	 */
	private boolean isStartIte = false; //是否正式迭代
	private boolean isSheetSplit = false;//是否为分页导入
	
	/**
	 * Shared sentinel that next() detects by identity, never by content.
	 */
	private static final Entry EMPTY_ENTRY = new Entry();
	
	/**
	 * Extra columns of the row last read, keyed by field or title name; next() clears and refills
	 * this same map, so read it before calling next() again.
	 */
	private Map<String, String> currentRowOtherData;
	
	private List<OtherDataBean> currentRowOtherDataByList;
	
	/**
	 * 设置标题行开始行下标0->(n-1)
	 * @param titleRowIndex
	 */
	public void setTitleRowIndex(int titleRowIndex){
		// Changing the header rows mid-iteration would rebuild methodMap under rows already being
		// read.
		if(this.isStartIte){
			throw new ConcurrentModificationException();
		}
		this.titleRowIndex = titleRowIndex;
		reanalysisStructure();
	}
	
	/**
	 * 设置字段名行开始行下标0->(n-1)
	 * @param fieldDefineRowIndex
	 */
	public void setFieldDefineRowIndex(int fieldDefineRowIndex){
		if(this.isStartIte){
			throw new ConcurrentModificationException();
		}
		this.fieldDefineRowIndex = fieldDefineRowIndex;
		reanalysisStructure();
	}
	
	/**
	 * 设置数据开始行下标0->(n-1)
	 * @param dataStartRowIndex
	 */
	public void setDataStartRowIndex(int dataStartRowIndex){
		if(this.isStartIte){
			throw new ConcurrentModificationException();
		}
		this.dataStartRowIndex = dataStartRowIndex;
		// Kept in step so iteration starts at the new row and hasNext() still recognises the start
		// of a sheet; no reanalysis is needed because the header rows are unchanged.
		this.currentRowIndex = dataStartRowIndex;
	}
	
	public ExcelReader(String filePath,Class<E> clz) throws BiffException, IOException{
		this(new File(filePath),clz);
	}
	
	public ExcelReader(File file,Class<E> clz) throws BiffException, IOException{
		this.clz = clz;
		if(!file.exists()){
			throw new FileNotFoundException();
		}
		this.workbook = Workbook.getWorkbook(file);
		this.maxSheets = workbook.getSheets().length;
		// The column mapping comes from sheet 0 and is reused for every later sheet.
		analysisStructure(workbook.getSheets()[0]);
		errorRows = new ArrayList<Cell[]>();
		errorMsgs = new ArrayList<String>();
	}
	
	public ExcelReader(String filePath,Class<E> clz,int sheetIndex) throws BiffException, IOException{
		this(new File(filePath),clz,sheetIndex);
	}
	
	/**
	 * 分页读取
	 * @param file
	 * @param clz
	 * @param sheetIndex
	 * @throws BiffException
	 * @throws IOException
	 * @throws UnsupportedOperationException 当请求页码大于最大页码数时抛出异常
	 */
	public ExcelReader(File file,Class<E> clz,int sheetIndex) throws BiffException, IOException{
		this.clz = clz;
		if(!file.exists()){
			throw new FileNotFoundException();
		}
		this.workbook = Workbook.getWorkbook(file);
		this.maxSheets = workbook.getSheets().length;
		// Valid indexes are below the sheet count, e.g. 0 to 2 for a workbook with 3 sheets.
		if(sheetIndex > maxSheets - 1){
			LOG.error("页码超出最大范围,共"+maxSheets+"页,当前请求页码"+sheetIndex);
			throw new UnsupportedOperationException();
		}
		analysisStructure(workbook.getSheets()[sheetIndex]);
		errorRows = new ArrayList<Cell[]>();
		errorMsgs = new ArrayList<String>();
		// Makes hasNext() stop at the end of this sheet instead of moving on.
		isSheetSplit = true;
		currentSheetIndex = sheetIndex;//将当前页码至为sheetIndex
	}
	
	// Reads the title and field rows again from the current sheet after a row index changes.
	private void reanalysisStructure(){
		try {
			// Uses currentSheetIndex, which is the chosen sheet in single-sheet mode and 0
			// otherwise before iteration.
			analysisStructure(workbook.getSheet(currentSheetIndex));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void analysisStructure(Sheet sheet) throws IOException {
		// Only the total row count is checked here, not the configured title or field row indexes.
		if(sheet.getRows() < 2){
			throw new IOException("上传文件格式不符合要求!");
		}
		headRows = new ArrayList<Cell[]>();
		fieldNames = new ArrayList<String>();
		currentRowOtherData = new LinkedHashMap<String, String>();
		currentRowOtherDataByList = new ArrayList<OtherDataBean>();
		Cell[] titleRow = sheet.getRow(titleRowIndex);
		Cell[] fieldDefineRow = sheet.getRow(fieldDefineRowIndex);
		headRows.add(titleRow);
		headRows.add(fieldDefineRow);
		this.methodMap = new HashMap<Integer, Entry>();
		// The map key is the column index, so next() can match each cell to its setter by
		// position. fieldNames is indexed by column too; blank field names get no entry, so those
		// cells are ignored when reading.
		for(int i=0;i<fieldDefineRow.length;i++){
			Cell cell = fieldDefineRow[i];
			String fieldName = cell.getContents().trim();
			fieldNames.add(fieldName);
			if(StringUtils.isNullString(fieldName)){
				continue;
			}
			try {
				// Both the field and the setter must be declared on clz itself; getDeclaredField
				// and getDeclaredMethod ignore inherited members, so those land in the catch
				// below.
				Field field = clz.getDeclaredField(fieldName);
				Class fType = field.getType();
				Method method = clz.getDeclaredMethod("set"+StringUtils.upperFirstChar(fieldName), fType);
				if(!Modifier.isPublic(method.getModifiers())){
					// Lets invoke() call non-public setters.
					method.setAccessible(true);
				}
				Entry entry = new Entry(method,fType);
				methodMap.put(i, entry);
			} catch (Exception e) {
				// The column keeps its name, so next() stores its values as extra data.
				methodMap.put(i, EMPTY_ENTRY);
				LOG.debug("无法将当前字段("+fieldName+")与给定的javabean匹配!如果是附加字段,请无视此异常.",e);
			}
		}
		//如果字段名少于标题名,则补全
		if(fieldNames.size() < titleRow.length){
			for(int i = fieldNames.size() ; i < titleRow.length; i++){
				fieldNames.add(titleRow[i].getContents().trim());
				methodMap.put(i,EMPTY_ENTRY);
			}
		}
	}
	
	@Override
	public boolean hasNext() {
		this.isStartIte = true;//开始迭代后禁止修改行下标设置
		// On the first call or after a sheet switch, the sheet and its row count are loaded; later
		// calls reuse them.
		if(this.currentRowIndex == dataStartRowIndex){
			currentSheet = workbook.getSheet(currentSheetIndex);
			this.currenSheetMaxRows = currentSheet.getRows();
		}
		if(this.currentRowIndex >= currenSheetMaxRows){
			if(isSheetSplit){//分页导入模式,只能导入一页的内容
				return false;
			}
			// Moves to the next sheet and recurses so the branch above loads it; sheets with no
			// rows past dataStartRowIndex are skipped the same way.
			currentSheetIndex++;
			this.currentRowIndex = dataStartRowIndex;
			if(currentSheetIndex >= maxSheets){
				return false;
			}else{
				return hasNext();
			}
		}else{
			return true;
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public E next() {
		// currentSheet is set only by hasNext(), so next() before any hasNext() returns null.
		if(currentSheet != null){
			try {
				E domain  = clz.newInstance();
				Cell[] cells = currentSheet.getRow(currentRowIndex);
				currentRowOtherData.clear();
				currentRowOtherDataByList.clear();
				// A row may have fewer cells than the header; the missing trailing columns are
				// left unset.
				for(int i=0;i<cells.length;i++){
					Cell cell = cells[i];
					String stringValue = StringUtils.replaceBlank(cell.getContents());
					Entry entry = methodMap.get(i);
					if(entry != null){
						if(EMPTY_ENTRY == entry){
							currentRowOtherData.put(fieldNames.get(i), stringValue);
							currentRowOtherDataByList.add(new OtherDataBean(fieldNames.get(i), stringValue));
							continue;
						}
						Object value = BeanUtils.convertValue(entry.getType(), stringValue);
						//先做类型匹配,匹配成功再执行java反射setter方法
						Method method = entry.getMethod();
						Class paramClass = method.getParameterTypes()[0];
						// The setter runs only when conversion gives a non-null value assignable
						// to its parameter; otherwise the property keeps the value given by the
						// no-arg constructor.
						if(value != null && paramClass.isAssignableFrom(value.getClass())){
							entry.getMethod().invoke(domain,value);
						}
					}
				}
				return domain;
			} catch (Exception e) {
				// Any failure yields null, but the finally block still advances the row, so the
				// row is skipped and setCurrentError still points at it.
				e.printStackTrace();
			}finally{
				currentRowIndex++;
			}
		}
		return null;
	}
	
	public Map<String, String> getMoreData() {
		return currentRowOtherData;
	}
	
	public List<OtherDataBean> getMoreDataByList() {
		return currentRowOtherDataByList;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Pairs a setter with the field type that BeanUtils.convertValue converts cell text to.
	 */
	private static class Entry{
		
		public Entry(){
		}
		
		public Entry(Method m,Class t){
			this.method = m;
			this.type = t;
		}
		
		private Method method;
		
		@SuppressWarnings("rawtypes")
		private Class type;

		@SuppressWarnings("unused")
		public Method getMethod() {
			return method;
		}

		@SuppressWarnings("unused")
		public void setMethod(Method method) {
			this.method = method;
		}

		@SuppressWarnings({ "unused", "rawtypes" })
		public Class getType() {
			return type;
		}
		@SuppressWarnings({ "unused", "rawtypes" })
		public void setType(Class type) {
			this.type = type;
		}
		
	}
	
	//记录当前行异常信息
	public void setCurrentError(){
		// next() advances the index in its finally block, so index minus one is the row just read;
		// call this before hasNext() switches sheets, since that resets the index and replaces
		// currentSheet.
		errorRows.add(currentSheet.getRow((currentRowIndex - 1)));
	}
	
	//记录当前行异常信息及异常原因
	public void setCurrentError(String msg){
		// Messages are only added here, so rows recorded with the no-arg overload have no message
		// and later messages shift onto earlier rows.
		errorMsgs.add(msg);
		setCurrentError();
	}
	
	public boolean hasError(){
		return !errorRows.isEmpty();
	}
	
	//写出异常信息文件
	public void writeErrorFile(File file) throws IOException, WriteException{
		// With no recorded errors, the file is neither created nor written.
		if(!errorRows.isEmpty()){
			if(!file.exists()){
				file.createNewFile();
			}
			WritableWorkbook wwb = Workbook.createWorkbook(file);
			writeErrorData(wwb);
		}
	}

	private void writeErrorData(WritableWorkbook wwb) throws IOException,
			WriteException {
		WritableSheet wSheet = wwb.createSheet("未处理记录", 0);
		Label label;
		int headRowSize = headRows.size();
		int headSize = headRows.get(0).length;
		// Output order is the head rows, then the error rows in the order they were recorded.
		List<Cell[]> rows = new ArrayList<Cell[]>(headRows);
		rows.addAll(errorRows);
		for(int i=0;i<rows.size();i++){
			Cell[] cells = rows.get(i);
			int cellsSize = cells.length;
			for(int j = 0; j < cellsSize; j++){
				label = new Label(j,i,cells[j].getContents());
				try {
					wSheet.addCell(label);
				} catch (Exception e) {
					LOG.error("输出错误Excel文件,第" + (i+1)+ "行,第" + (j+1) + "列出错, 应输出数据为:" + cells[j].getContents() + ", 错误原因为:" + e);
				}
			}
			int errorSize = errorMsgs.size();
			// Message k goes to row k plus the number of head rows, one column past the title
			// row's width; e.g. with 2 head rows and 6 titles, message 0 goes to row 2, column 6,
			// beside the first error row.
			if(i<errorSize){
				String errorMsg = errorMsgs.get(i);
				try {
					wSheet.addCell(new Label(headSize,i + headRowSize,errorMsg));
				} catch (Exception e) {
					LOG.error("输出错误Excel文件,第" + (i+headRowSize+1)+ "行,第" + (headSize+1) + "列出错, 应输出数据为:" + errorMsg + ", 错误原因为:" + e);
				}
			}
		}
		wwb.write();
		wwb.close();
	}
	
	//将error文件以流的形式返回
	public InputStream writeErrorToInputStreamBack() throws IOException{
		// A separate thread writes the workbook into the pipe while the caller reads from the
		// returned stream; the pipe buffer is bounded, so writing in the calling thread could
		// block before anything is read.
		final PipedInputStream pis = new PipedInputStream();
		final PipedOutputStream pos = new PipedOutputStream();
		pos.connect(pis);
		new Thread(){
			@Override
			public void run() {
				try {
					WritableWorkbook wwb = Workbook.createWorkbook(pos);
					writeErrorData(wwb);
				} catch (Exception e) {
					LOG.error("向流中输出excel失败!",e);
				}finally{
					try {
						// Closing the writing end lets the reader see end of stream once writing
						// finishes or fails; the reader closes its own end.
						pos.close();
					} catch (IOException e) {
						LOG.error("流通道关闭失败!",e);
					}
				}
			}
		}.start();
		return pis;
	}
	
	public static class OtherDataBean {
		
		private String tilte;
		
		private String value;
		
		public OtherDataBean(){}

		public OtherDataBean(String tilte, String value) {
			super();
			this.tilte = tilte;
			this.value = value;
		}

		public String getTilte() {
			return tilte;
		}

		public void setTilte(String tilte) {
			this.tilte = tilte;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	/** 
	 * getTotalSize:统计总条数
	 * @return int
	 */
	public int getTotalSize(){
		int totalRows = 0;
		for(int i=0;i<maxSheets;i++){
			Sheet sheet = workbook.getSheet(i);
			// Counts the rows at and after the data start row on each sheet, with a floor of zero,
			// e.g. 10 rows with a start of 2 gives 8; in single-sheet mode this still counts every
			// sheet.
			int dataRows = sheet.getRows()-this.dataStartRowIndex;
			totalRows = totalRows + (dataRows > 0 ? dataRows : 0);
		}
		return totalRows;
	}
	
	/** 
	 * getTotalSize:统计指定页码总条数
	 * @param sheetIndex 页码
	 * @return int
	 */
	public int getTotalSize(int sheetIndex){
		Sheet sheet = workbook.getSheet(sheetIndex);
		int dataRows = sheet.getRows()-this.dataStartRowIndex;
		return (dataRows > 0 ? dataRows : 0);
	}

	@Override
	public Iterator<E> iterator() {
		// Returns the reader itself, so it can be looped over only once; a second loop finds it
		// already at the end.
		return this;
	}

}
