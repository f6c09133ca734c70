/*
 * Round-trips beans through ExcelWriter and ExcelReader on temporary .xls files and checks the
 * cells with jxl. Three Row beans go out under the captions Name, Age and Remark, followed by a
 * row of field names. The reader hands columns with no matching setter to getMoreData. Rows marked
 * with an error are written after the headers into a separate workbook, with the error text in a
 * final column. Other tests cover titles, an index column, streams, sheet splitting and the
 * refusal of short files.
 */
package com.dc.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;

/**
 * ExcelWriter writes beans that ExcelReader reads back, with errors written out.
 */
public class ExcelTest {

	/**
	 * Bean with all three fields, so reading into it leaves nothing over for getMoreData.
	 */
	public static class Row {
		private String name;
		private Integer age;
		private String remark;

		public Row() {
		}

		Row(String name, Integer age, String remark) {
			this.name = name;
			this.age = age;
			this.remark = remark;
		}

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
		public String getRemark() { return remark; }
		public void setRemark(String remark) { this.remark = remark; }
	}

	/** Read side: no remark field, so that column comes back as extra data. */
	public static class Person {
		private String name;
		private Integer age;

		public void setName(String name) { this.name = name; }
		public void setAge(Integer age) { this.age = age; }
	}

	private static List<Row> rows() {
		// Bob has no age and Cat no remark; these give the error row and the empty remark read
		// back below.
		return Arrays.asList(new Row("Ann", 30, "vip"), new Row("Bob", null, "new"), new Row("Cat", 50, null));
	}

	private static ExcelWriter writer(String title) {
		ExcelWriter writer = new ExcelWriter("People", title, new String[] { "Name", "Age", "Remark" },
				new String[] { "name", "age", "remark" }, rows());
		// Adds a row of field names under the captions, whose position the reader can be told
		// through setFieldDefineRowIndex.
		writer.setNeedFieldName(true);
		return writer;
	}

	private static File tempFile() throws IOException {
		File file = File.createTempFile("excel", ".xls");
		file.deleteOnExit();
		return file;
	}

	@Test
	public void writtenFileReadsBackIntoBeansWithErrorsWrittenOut() throws Exception {
		ExcelWriter writer = writer(null);
		writer.addConvert("name", new ExcelWriter.Convertor() {
			public Object convert(Object value) {
				return value.toString().toUpperCase();
			}
		});
		// Key 0 is the first data row. With no title it sits on sheet row 2, after the captions
		// and field names, and its value lands in column 3, the first column after the three
		// fields.
		writer.setMoreDataValues(Collections.singletonMap(0, Arrays.asList("first")));
		File file = tempFile();
		writer.writeFile(file);
		Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
		assertEquals("People", sheet.getName());
		assertEquals("first", sheet.getCell(3, 2).getContents());

		ExcelReader<Person> reader = new ExcelReader<Person>(file, Person.class);
		assertEquals(3, reader.getTotalSize());
		List<String> read = new ArrayList<String>();
		for (Person p : reader) {
			Map<String, String> more = reader.getMoreData();
			read.add(p.name + "/" + p.age + "/" + more.get("remark"));
			if (p.age == null) {
				reader.setCurrentError("age missing");
			}
		}
		// Names come back uppercased by the convertor, and Cat's missing remark reads back as an
		// empty string.
		assertEquals(Arrays.asList("ANN/30/vip", "BOB/null/new", "CAT/50/"), read);
		assertTrue(reader.hasError());
		File errors = tempFile();
		reader.writeErrorFile(errors);
		Sheet errorSheet = Workbook.getWorkbook(errors).getSheet(0);
		// The caption row, the field name row and Bob's row, the only one marked.
		assertEquals(3, errorSheet.getRows());
		assertEquals("BOB", errorSheet.getCell(0, 2).getContents());
		assertEquals("age missing", errorSheet.getCell(3, 2).getContents());
	}

	@Test
	public void streamsTitlesIndexColumnAndSheetIndex() throws Exception {
		ExcelWriter writer = writer("Staff");
		writer.setIndexName("No.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.writeToOutStream(out);
		File file = tempFile();
		java.nio.file.Files.write(file.toPath(), out.toByteArray());
		Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
		assertEquals("Staff", sheet.getCell(0, 0).getContents());
		assertEquals("No.", sheet.getCell(0, 1).getContents());
		// With a title, rows 0 to 2 hold the title, captions and field names, so the third bean
		// sits on row 5. Its index cell is 3, and its name moves to column 1.
		assertEquals("3", sheet.getCell(0, 5).getContents());
		assertEquals("Cat", sheet.getCell(1, 5).getContents());

		writer = writer(null);
		writer.setIndexName("No.");
		writer.writeFile(file);
		ExcelReader<Person> reader = new ExcelReader<Person>(file, Person.class, 0);
		assertTrue(reader.hasNext());
		Person ann = reader.next();
		assertEquals("Ann/30", ann.name + "/" + ann.age);
		reader.setCurrentError("check");
		InputStream errors = reader.writeErrorToInputStreamBack();
		File errorFile = tempFile();
		java.nio.file.Files.copy(errors, errorFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The index column moves the error text from column 3 to column 4.
		assertEquals("check", Workbook.getWorkbook(errorFile).getSheet(0).getCell(4, 2).getContents());
		try {
			new ExcelReader<Person>(file, Person.class, 3);
			fail("a missing sheet was read");
		} catch (UnsupportedOperationException expected) {
		}
	}

	private static byte[] readSlowly(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		try {
			// Copies in 512-byte reads with a 20 ms pause after each until read signals the end,
			// then closes the stream.
			for (int n; (n = in.read(buffer)) > 0; Thread.sleep(20)) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	@Test
	public void slowlyReadStreamsArriveWhole() throws Exception {
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		writer(null).writeToOutStream(whole);
		// The stream form must yield the same bytes as writing straight to an output stream.
		assertArrayEquals(whole.toByteArray(), readSlowly(writer(null).writeToInputStreamBack()));

		File file = tempFile();
		writer(null).writeFile(file);
		ExcelReader<Person> reader = new ExcelReader<Person>(file, Person.class);
		reader.hasNext();
		reader.next();
		reader.setCurrentError("check");
		byte[] errors = readSlowly(reader.writeErrorToInputStreamBack());
		assertEquals("check", Workbook.getWorkbook(new ByteArrayInputStream(errors)).getSheet(0).getCell(3, 2).getContents());
	}

	@Test
	public void anIndexColumnReadsBackIntoTheRightFields() throws Exception {
		ExcelWriter writer = writer(null);
		writer.setIndexName("No.");
		File file = tempFile();
		writer.writeFile(file);
		ExcelReader<Row> reader = new ExcelReader<Row>(file, Row.class);
		assertTrue(reader.hasNext());
		Row ann = reader.next();
		assertEquals("Ann/30/vip", ann.name + "/" + ann.age + "/" + ann.remark);
		// Row has a remark field, so every column maps to a field and nothing is left over, even
		// with the index column in front.
		assertTrue(reader.getMoreData().isEmpty());
	}

	@Test
	public void rowSettersReadTheLayoutAgain() throws Exception {
		File file = tempFile();
		writer("Staff").writeFile(file);
		ExcelReader<Row> reader = new ExcelReader<Row>(file, Row.class);
		// With the title Staff, the captions move to row 1, the field names to row 2 and the data
		// to row 3; these setters tell the reader so.
		reader.setTitleRowIndex(1);
		reader.setFieldDefineRowIndex(2);
		reader.setDataStartRowIndex(3);
		assertTrue(reader.hasNext());
		Row ann = reader.next();
		assertEquals("Ann/30/vip", ann.name + "/" + ann.age + "/" + ann.remark);
	}

	@Test
	public void errorRowsAreWrittenOnceEachTime() throws Exception {
		File file = tempFile();
		writer(null).writeFile(file);
		ExcelReader<Person> reader = new ExcelReader<Person>(file, Person.class);
		reader.hasNext();
		reader.next();
		reader.setCurrentError();
		File errors = tempFile();
		reader.writeErrorFile(errors);
		reader.writeErrorFile(errors);
		// Writing twice to the same file still gives two header rows and one error row, not a
		// repeated error row.
		assertEquals(3, Workbook.getWorkbook(errors).getSheet(0).getRows());
	}

	@Test
	public void sheetsAreNamedInTurnAndAnIndexColumnKeepsEveryWidth() throws Exception {
		// At 65500 data rows per sheet, 131001 rows need three sheets, named from the given name
		// with 2 and 3 appended.
		List<Row> many = new ArrayList<Row>(Collections.nCopies(131001, new Row("A", 1, null)));
		ExcelWriter writer = new ExcelWriter("Big", null, new String[] { "Name", "Age" }, new String[] { "name", "age" }, many);
		writer.setIndexName("No.");
		File file = tempFile();
		writer.writeFile(file);
		Workbook workbook = Workbook.getWorkbook(file);
		assertArrayEquals(new String[] { "Big", "Big2", "Big3" }, workbook.getSheetNames());
		for (int column = 0; column < 3; column++) {
			// Every column, the index column included, is 15 wide on the first sheet.
			assertEquals(15, workbook.getSheet(0).getColumnView(column).getDimension());
		}
	}

	@Test
	public void bigListsSpanSheetsAndShortFilesAreRefused() throws Exception {
		List<Row> many = new ArrayList<Row>(Collections.nCopies(65501, new Row("A", 1, null)));
		File file = tempFile();
		ExcelWriter writer = new ExcelWriter(new String[] { "Name" }, new String[] { "name" }, many);
		writer.setMoreDataValues(Collections.singletonMap(65500, Arrays.asList("last")));
		writer.writeFile(file);
		Workbook workbook = Workbook.getWorkbook(file);
		assertEquals(2, workbook.getNumberOfSheets());
		// One header row plus 65500 data rows fill the first sheet. The 65501st row goes to the
		// second sheet under its own header, so that sheet has two rows.
		assertEquals(65501, workbook.getSheet(0).getRows());
		assertEquals(1, workbook.getSheet(0).getColumns());
		assertEquals(2, workbook.getSheet(1).getRows());
		// Key 65500 is the 65501st row, the first data row of sheet 2, and its value sits in
		// column 1, after the single Name column.
		assertEquals("last", workbook.getSheet(1).getCell(1, 1).getContents());

		File empty = tempFile();
		new ExcelWriter(new String[] { "Name" }, new String[] { "name" }, new ArrayList<Row>()).writeFile(empty);
		try {
			// A file with only its header row holds no data and is refused with IOException.
			new ExcelReader<Person>(empty, Person.class);
			fail("a file of one row was read");
		} catch (IOException expected) {
		}
	}
}
