/*
 * Drives ExcelParse over workbooks built in memory in both the xls and xlsx formats, then reads
 * back the parsed Person objects and the per-row errors. Person maps columns 0 to 12 through
 * ExcelFieldMeta and carries one validator annotation of each kind. Sex supplies a dictionary
 * rule, Tag a custom cell rule and Adult a custom validator. The helper row builds a valid row
 * with chosen cells replaced; parse writes a title row and the data rows, serialises the workbook
 * and parses the bytes. The last two tests call ErrorObject and CellType directly.
 */
package com.belvefen.kcloud.core.api.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvefen.kcloud.core.api.excel.annotation.ExcelFieldMeta;
import com.belvefen.kcloud.core.api.excel.rule.CellResolveRule;
import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.*;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelParseTest {

	/**
	 * Dictionary rule: custom is false, so the items map is used; it pairs the key "02" with the
	 * cell text "女", and the parser stores the key, as the first test shows.
	 */
	public static class Sex implements CellResolveRule {
		public boolean custom() { return false; }
		public Object doParse(String name, Cell cell) { return null; }
		public Map<String, String> items() { return Collections.singletonMap("02", "女"); }
	}

	/**
	 * Custom rule: custom is true, so doParse decides the value by joining the property name and
	 * the cell text, e.g. "tag=x".
	 */
	public static class Tag implements CellResolveRule {
		public boolean custom() { return true; }
		public Object doParse(String name, Cell cell) { return name + "=" + cell.getStringCellValue(); }
		public Map<String, String> items() { return null; }
	}

	/**
	 * Accepts an age of 18 or more; the comparison unboxes the value, so it must not be given
	 * null.
	 */
	public static class Adult implements ConstraintValidator<Custom, Integer> {
		public void initialize(Custom annotation) { }
		public boolean isValid(String paramName, Integer value, Method method, List<?> parseList, Object object) { return value >= 18; }
	}

	/**
	 * Each getter's ExcelFieldMeta gives its column and cell type, and the setter of the same
	 * property receives the parsed value.
	 */
	public static class Person {
		String name, code, phone, mail, remark, id, sex, tag;
		Date due, born;
		Integer age;
		Double budget;
		Boolean active;
		@ExcelFieldMeta(cell = 0, type = CellType.STRING) @NotNull(fieldDesc = "姓名")
		public String getName() { return name; }
		public void setName(String v) { name = v; }
		@ExcelFieldMeta(cell = 1, type = CellType.STRING) @Length(min = 2, max = 4, fieldDesc = "代码")
		public String getCode() { return code; }
		public void setCode(String v) { code = v; }
		@ExcelFieldMeta(cell = 2, type = CellType.STRING) @Pattern(regexp = "\\d+")
		public String getPhone() { return phone; }
		public void setPhone(String v) { phone = v; }
		@ExcelFieldMeta(cell = 3, type = CellType.STRING) @Email(fieldName = "邮箱")
		public String getMail() { return mail; }
		public void setMail(String v) { mail = v; }
		@ExcelFieldMeta(cell = 4, type = CellType.DATE) @Future
		public Date getDue() { return due; }
		public void setDue(Date v) { due = v; }
		@ExcelFieldMeta(cell = 5, type = CellType.DATE) @Past
		public Date getBorn() { return born; }
		public void setBorn(Date v) { born = v; }
		@ExcelFieldMeta(cell = 6, type = CellType.STRING) @NotContain(text = "admin")
		public String getRemark() { return remark; }
		public void setRemark(String v) { remark = v; }
		@ExcelFieldMeta(cell = 7, type = CellType.INTEGER) @Custom(rule = Adult.class)
		public Integer getAge() { return age; }
		public void setAge(Integer v) { age = v; }
		@ExcelFieldMeta(cell = 8, type = CellType.STRING) @Unique
		public String getId() { return id; }
		public void setId(String v) { id = v; }
		@ExcelFieldMeta(cell = 9, type = CellType.DOUBLE)
		public Double getBudget() { return budget; }
		public void setBudget(Double v) { budget = v; }
		@ExcelFieldMeta(cell = 10, type = CellType.BOOLEAN)
		public Boolean getActive() { return active; }
		public void setActive(Boolean v) { active = v; }
		@ExcelFieldMeta(cell = 11, type = CellType.STRING, resolve = Sex.class)
		public String getSex() { return sex; }
		public void setSex(String v) { sex = v; }
		@ExcelFieldMeta(cell = 12, type = CellType.STRING, resolve = Tag.class)
		public String getTag() { return tag; }
		public void setTag(String v) { tag = v; }
	}

	/**
	 * May 6, 1990, because GregorianCalendar counts months from 0, so 4 is May.
	 */
	static final Date BORN = new GregorianCalendar(1990, 4, 6).getTime();

	/** A clean row; each index given in {@code bad} is replaced by the next value there (null leaves the cell out). A null row is never written. */
	static Object[] row(String id, Object... bad) {
		// Columns in order: name, code, phone, mail, due as text, born as a date, remark, age, id,
		// budget, active, sex text and tag text. Age is written as 30.0 because only Double
		// numbers are written as numeric cells.
		Object[] r = { "张三", "abc", "123", "a@b.cn", "2999-01-02", BORN, "ok", 30.0, id, 9.5, true, "女", "x" };
		// bad holds index/value pairs, e.g. row("c", 1, "abcde") sets column 1 to "abcde"; a null
		// value writes no cell there.
		for (int i = 0; i < bad.length; i += 2) {
			r[(Integer) bad[i]] = bad[i + 1];
		}
		return r;
	}

	/**
	 * Writes a title in sheet row 0 and data row i at sheet row i + 1, so the first data row is
	 * sheet row 1 and a null entry leaves a gap.
	 */
	static ExcelParse<Person> parse(Workbook wb, String suffix, Object[]... rows) throws Exception {
		CellStyle date = wb.createCellStyle();
		// The shared date style marks Date cells as dates, which is how born is read back as a
		// Date.
		date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("标题");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) continue;
			Row row = sheet.createRow(i + 1);
			for (int c = 0; c < rows[i].length; c++) {
				Object v = rows[i][c];
				// Only String, Double, Boolean and Date values create a cell; null or any other
				// type leaves the cell missing.
				if (v instanceof String) row.createCell(c).setCellValue((String) v);
				if (v instanceof Double) row.createCell(c).setCellValue((Double) v);
				if (v instanceof Boolean) row.createCell(c).setCellValue((Boolean) v);
				if (v instanceof Date) {
					row.createCell(c).setCellValue((Date) v);
					row.getCell(c).setCellStyle(date);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// Parsing reads the serialised bytes rather than the live POI objects, and the separately
		// given suffix names the format.
		return new ExcelParse<Person>(0, 1).with(new ByteArrayInputStream(out.toByteArray()), suffix).with(Person.class).doParse();
	}

	@Test
	public void parsesRowsOfXlsAndXlsxIntoObjects() throws Exception {
		for (ExcelParse<Person> parse : Arrays.asList(parse(new HSSFWorkbook(), "xls", row("a"), null, row("b")),
				parse(new XSSFWorkbook(), "XLSX", row("a"), row("b")))) {
			assertTrue(parse.errorList().toString(), parse.success());
			// the xls sheet's never-written row between the two is skipped
			assertEquals(2, parse.resultList().size());
			Person p = parse.resultList().get(1);
			assertEquals("张三", p.name);
			assertEquals("b", p.id);
			assertEquals(Integer.valueOf(30), p.age);
			// a getter whose name holds "get" again (budGET) still finds its setter
			assertEquals(Double.valueOf(9.5), p.budget);
			assertEquals(BORN, p.born);
			// Due comes from the text "2999-01-02"; month 0 is January.
			assertEquals(new GregorianCalendar(2999, 0, 2).getTime(), p.due);
			assertEquals(Boolean.TRUE, p.active);
			// The cell text "女" is stored as its dictionary key "02".
			assertEquals("02", p.sex);
			assertEquals("tag=x", p.tag);
		}
	}

	@Test
	public void eachBrokenValidatorReportsItsFilledMessageUnderRowAndColumn() throws Exception {
		// Data row 2 breaks nine validators at once: empty name, code "x" too short, phone not all
		// digits, invalid mail, a past due date and a future born date. It also has a remark
		// containing "admin", an age of 10 (below 18) and an id "a" that repeats row 1. Data row 3
		// breaks only the code length, with five characters.
		ExcelParse<Person> parse = parse(new XSSFWorkbook(), "xlsx", row("a"),
				row("a", 0, null, 1, "x", 2, "12ab", 3, "bad", 4, "2000-01-01", 5, new GregorianCalendar(2999, 0, 1).getTime(),
						6, "the admin", 7, 10.0),
				row("c", 1, "abcde"));
		assertFalse(parse.success());
		// Rows that fail validation are still parsed into objects, so all three appear in the
		// result list.
		assertEquals(3, parse.resultList().size());
		List<ErrorObject> errors = parse.errorList();
		// The first row is valid: its id "a" is not flagged, only the later repeat is.
		assertEquals(2, errors.size());
		// getRow gives the sheet row, so the second data row, written at sheet row 2, reports 2.
		assertEquals(2, errors.get(0).getRow());
		// Each message starts with the 1-based column, e.g. column index 0 gives 第1列, followed by
		// fieldDesc, fieldName or else the property name. Messages are joined with ";" and
		// compared as a set because their order is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("第1列,姓名不能为空", "第2列,代码长度须在2到4之间", "第3列,phone的值12ab格式不正确",
				"第4列,邮箱的值bad不是合法的邮箱地址", "第5列,due须为将来的时间", "第6列,born须为过去的时间", "第7列,remark不能包含admin",
				"第8列,age的值10校验未通过", "第9列,id的值a重复")), new HashSet<>(Arrays.asList(errors.get(0).getMessage().split(";"))));
		assertEquals(3, errors.get(1).getRow());
		assertEquals("第2列,代码长度须在2到4之间", errors.get(1).getMessage());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnotherSuffix() throws Exception {
		// A csv suffix makes parsing throw IllegalArgumentException.
		parse(new XSSFWorkbook(), "csv", row("a"));
	}

	@Test
	public void rowMessageListsColumnsInTheOrderTheyFailed() {
		// ErrorObject is created for row 4; with no errors its message is the empty string, not
		// null.
		ErrorObject error = new ErrorObject(4);
		assertEquals("", error.getMessage());
		error.addError(2, "b");
		error.addError(0, "a");
		// A second error on column index 2 replaces "b" with "c" but keeps that column in its
		// first place, so the message reads 第3列,c before 第1列,a.
		error.addError(2, "c");
		assertEquals("第3列,c;第1列,a", error.getMessage());
		// setMessage overrides the message built from the column errors.
		error.setMessage("整行有误");
		assertEquals("整行有误", error.getMessage());
	}

	@Test
	public void whichCellsCountAsTrueAndUnknownDictionaryText() throws Exception {
		Person p = new Person();
		Method active = Person.class.getMethod("setActive", Boolean.class);
		// Text matching ignores case for "YES" and "True"; among numbers only 1.0 counts as true.
		for (Object yes : new Object[] { true, "是", "YES", "y", "True", "1", 1.0 }) {
			CellType.BOOLEAN.setPropertyValue(active, p, yes, null);
			assertEquals(String.valueOf(yes), Boolean.TRUE, p.active);
		}
		// Values not recognised as true, including 2.0 and the empty string, set false rather than
		// null.
		for (Object no : new Object[] { false, "否", "no", "0", 0.0, 2.0, "" }) {
			CellType.BOOLEAN.setPropertyValue(active, p, no, null);
			assertEquals(String.valueOf(no), Boolean.FALSE, p.active);
		}
		// "男" has no entry in the dictionary, so the property is set to null.
		CellType.STRING.setPropertyValue(Person.class.getMethod("setSex", String.class), p, "男", new Sex().items());
		assertNull(p.sex);
	}
}
