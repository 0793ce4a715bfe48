/*
 * Turns one sheet of an xls or xlsx workbook into objects of a target class, one object per row
 * from a start row on. Getters carrying ExcelFieldMeta name a column, and the cell value is
 * written through the matching setter by reflection. Each mapped getter is then checked against
 * the validation annotations it carries. A failure clears the success flag and records a message
 * under the row's index. Calls must come in order: both with methods, then doParse, then success,
 * errorList and resultList. Rows that fail validation are still added to the result list.
 */
package com.belvefen.kcloud.core.api.excel;

import com.belvefen.kcloud.core.api.StringUtils;
import com.belvefen.kcloud.core.api.excel.annotation.ExcelFieldMeta;
import com.belvefen.kcloud.core.api.excel.rule.CellResolveRule;
import com.belvefen.kcloud.core.api.excel.rule.impl.NullCellResolveRule;
import com.belvefen.kcloud.core.api.excel.validator.Constraint;
import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Custom;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Email;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Future;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Length;
import com.belvefen.kcloud.core.api.excel.validator.annotation.NotContain;
import com.belvefen.kcloud.core.api.excel.validator.annotation.NotNull;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Past;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Pattern;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Unique;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.Assert;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * 将Excel解析为对象集合，解析过程中会启动校验规则，未通过校验的错误行号以及错误信息可通过errorList获取
 * 
 * @param <T>
 */
public class ExcelParse<T> {

	/** 第几张Sheet */
	private int sheet;

	/** 起始行 */
	private int startRow;

	/** 后缀 */
	private String suffix;

	/** 输入流 */
	private InputStream inputStream;

	/** 目标类型 */
	private Class<T> cls;

	/** 是否全部通过校验 */
	private boolean success = true;

	/** 错误行编号与信息 */
	private Map<Integer, ErrorObject> errorMap;

	/**
	 * Holds every parsed row, valid or not, and is handed to validators so they can compare a
	 * value with earlier rows.
	 */
	private List<T> parseList;

	/** 注解校验 */
	private static List<Class<? extends Annotation>> validatorList = new ArrayList<>();

	/**
	 * Each validator class is created once per parser and reused for later rows and annotations;
	 * initialize is called again before every use.
	 */
	private Map<Class<? extends ConstraintValidator<?, ?>>, ConstraintValidator<?, ?>> constraintValidatorMap = new HashMap<>();

	/**
	 * With these delimiters, a message such as "{fieldDesc}不能为空" gets its placeholders filled from
	 * annotation attributes; unresolved placeholders are left as written.
	 */
	private PropertyPlaceholderHelper propertyPlaceholderHelper = new PropertyPlaceholderHelper("{", "}");

	static {
		// Annotations on a getter are checked in this order, and because errors are keyed by
		// column, the last failing one decides the message kept for that cell.
		validatorList.add(NotNull.class);
		validatorList.add(Length.class);
		validatorList.add(Pattern.class);
		validatorList.add(Email.class);
		validatorList.add(Future.class);
		validatorList.add(Past.class);
		validatorList.add(NotContain.class);
		validatorList.add(Custom.class);
		validatorList.add(Unique.class);
	}

	/**
	 * 
	 * @param sheet    第几张Sheet
	 * @param startRow 起始行
	 */
	public ExcelParse(int sheet, int startRow) {
		super();
		this.sheet = sheet;
		this.startRow = startRow;
		// Keys are zero-based sheet row indexes as POI reports them.
		this.errorMap = new HashMap<>();
		this.parseList = new ArrayList<>();
	}

	/**
	 * 配置解析文件输入流与后缀
	 * 
	 * @param inputStream
	 * @param suffix
	 * @return
	 */
	public ExcelParse<T> with(InputStream inputStream, String suffix) {
		this.inputStream = inputStream;
		this.suffix = suffix;
		return this;
	}

	/**
	 * 配置目标类名
	 * 
	 * @param cls
	 * @return
	 */
	public ExcelParse<T> with(Class<T> cls) {
		this.cls = cls;
		return this;
	}

	/**
	 * 
	 * @return true解析成功 false校验失败
	 */
	public boolean success() {
		return this.success;
	}

	/**
	 * 获取错误信息列表
	 * 
	 * @return 错误对象列表
	 */
	public List<ErrorObject> errorList() {
		// A new list each call; with a HashMap behind it, row order is not defined.
		return new ArrayList<ErrorObject>(errorMap.values());
	}

	/**
	 * 获取解析成功类型列表
	 * 
	 * @return
	 */
	public List<T> resultList() {
		// The live list is returned, so changes to it affect this parser.
		return parseList;
	}

	/**
	 * 进行解析
	 * 
	 * @throws IOException
	 */
	public ExcelParse<T> doParse() throws IOException {

		// 校验参数
		Assert.notNull(inputStream, "inputStream参数不能为空，可以使用with(inputstram,suffix)设置，suffix为xls或xlsx");
		Assert.notNull(cls, "cls参数不能为空，可以使用with(cls)设置");
		// The suffix is checked before the stream is read, so an unknown format fails with an
		// IllegalArgumentException.
		Assert.isTrue("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix), "suffix必须为xls或xlsx");

		Workbook wb = null;
		// "xls" selects the older binary format reader and "xlsx" selects the XML-based one.
		if ("xls".equalsIgnoreCase(suffix)) {
			wb = new HSSFWorkbook(inputStream);
		} else {
			wb = new XSSFWorkbook(inputStream);
		}
		try {
			// 获取Sheet
			Sheet excelSheet = wb.getSheetAt(sheet);
			// 校验值以及保存值
			for (int i = startRow; i <= excelSheet.getLastRowNum(); i++) {
				// getRow returns null for a row that was never written, which is skipped;
				// getLastRowNum is zero-based and inclusive.
				Row row = excelSheet.getRow(i);
				if (row == null) {
					continue;
				}
				parseList.add(rowToObject(row));
			}
		} finally {
			// The workbook is closed even when a row throws.
			wb.close();
		}
		return this;
	}

	/**
	 * 根据行获取错误对象
	 *
	 * @param row 行
	 * @return 错误列表
	 */
	private ErrorObject getErrorObject(int row) {
		ErrorObject errorObject = errorMap.get(row);
		if (errorObject == null) {
			errorMap.put(row, new ErrorObject(row));
		}
		// The map entry is created on first use, so the same ErrorObject collects all errors of a
		// row.
		return errorMap.get(row);
	}

	/**
	 * 行转化为对应类对象
	 * 
	 * @param row
	 * @return
	 */
	private T rowToObject(Row row) {
		try {
			// The target class needs an accessible no-argument constructor.
			T object = cls.newInstance();
			Method[] methods = cls.getDeclaredMethods();
			// 遍历方法
			for (Method method : methods) {
				// Only getters carrying ExcelFieldMeta are mapped; the setter is found by
				// replacing its leading "get" with "set" and must take the getter's return type.
				ExcelFieldMeta fieldMeta = method.getDeclaredAnnotation(ExcelFieldMeta.class);
				// 列注解
				if (fieldMeta != null) {

					// 获取对应的单元格
					// A cell never written comes back blank, so NotNull can report it.
					Cell cell = row.getCell(fieldMeta.cell(), Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					// The cell is read the same way whatever the field's declared type, so a
					// numeric cell gives a Double or a Date.
					Object cellValue = fieldMeta.type().getCellValue(cell);
					// 数据处理
					Class<? extends CellResolveRule> resolveCls = fieldMeta.resolve();

					// 没有实现用户的处理方式那么直接取出来即可
					if (resolveCls.equals(NullCellResolveRule.class)) {
						// With the default rule the raw cell value is set here with no dictionary,
						// and control still goes on to the rule handling below.
						Method proMethod = cls.getDeclaredMethod("set" + method.getName().substring("get".length()),
								method.getReturnType());
						fieldMeta.type().setPropertyValue(proMethod, object, cellValue, null);
					}

					// A new rule instance is made for every mapped cell, which needs a no-argument
					// constructor.
					CellResolveRule resolveInstance = resolveCls.newInstance();

					// 进行用户自定义处理
					if (resolveInstance.custom()) {

						// 获取属性名字
						String name = StringUtils.firstLetterToLowerCase(method.getName().substring("get".length()));
						// 执行用户的方法
						cls.getDeclaredMethod("set" + method.getName().substring("get".length()), method.getReturnType())
								.invoke(object, resolveInstance.doParse(name, cell));

					} else {
						// 获取set方法执行设置
						Method proMethod = cls.getDeclaredMethod("set" + method.getName().substring("get".length()),
								method.getReturnType());
						// The rule's items act as a dictionary, so for a STRING field a text "男"
						// with items {00: 男} stores "00".
						fieldMeta.type().setPropertyValue(proMethod, object, cellValue, resolveInstance.items());
					}
					// 进行检验
					check(method, object, cell);
				}
			}
			return object;
		} catch (Exception e) {
			// Any reflection, parse or validator failure stops the whole parse, not just this row.
			throw new RuntimeException(e);
		}
	}

	// 进行校验
	private void check(Method validMethod, T object, Cell cell) throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, InstantiationException {

		// 遍历校验对应的注解
		for (Class<? extends Annotation> clazz : validatorList) {
			Annotation annotation = validMethod.getAnnotation(clazz);
			// 获取方法上对应的注解
			if (annotation != null) {
				// 获取注解上的约束
				Constraint constraint = annotation.annotationType().getAnnotation(Constraint.class);
				// 获取注解校验类
				Class<? extends ConstraintValidator<?, ?>> validatedBy = constraint.validatedBy();
				// 获取校验器
				ConstraintValidator validator = constraintValidatorMap.get(validatedBy);
				// On a cache miss the validator is built and stored for reuse.
				if (validator == null) {
					validator = validatedBy.newInstance();
					constraintValidatorMap.put(validatedBy, validator);
				}
				// 获取注解属性
				Map<String, Object> annoAtt = AnnotationUtils.getAnnotationAttributes(annotation);

				// 配置的字段名
				Object fieldName = annoAtt.get("fieldName");

				// 校验对象的字段名
				String paramName = null;
				// 获取校验对象
				Object paramValue = validMethod.invoke(object);

				// 未配置校验对象字段名时取方法对应的属性名
				if ("".equals(fieldName)) {
					// With no fieldName configured, "getUserName" becomes "userName"; a name with
					// no "get" is used as it stands.
					paramName = validMethod.getName();
					if (paramName.indexOf("get") != -1) {
						// 获取属性名称
						paramName = StringUtils.firstLetterToLowerCase(paramName.substring("get".length()));
					}
				} else {
					paramName = fieldName.toString();
				}

				// Re-initialising matters because the cached validator may last have been set up
				// with another annotation's attributes.
				validator.initialize(annotation);

				// 调用验证器校验对象
				boolean pass = validator.isValid(paramName, paramValue, validMethod, parseList, object);
				if (!pass) {// 返回结果为FALSE 那么需要进行错误处理
					// 准备错误信息占位符配置
					Properties properties = new Properties();
					// Annotation attributes serve as placeholders, so "{fieldDesc}" or "{value}"
					// in the message is replaced; "message" is removed so it cannot substitute
					// itself. Properties reads only String values, so each is put as text.
					annoAtt.forEach((key, att) -> properties.put(key, String.valueOf(att)));

					// Only a non-null value fills "{value}"; otherwise that placeholder stays as
					// written in the message.
					if (paramValue != null) {
						properties.put("value", String.valueOf(paramValue));
					}
					properties.remove("message");
					// 如果没有配置字段描述那么使用字段名
					if ("".equals(annoAtt.get("fieldDesc"))) {
						// With an empty fieldDesc on getAge, "{fieldDesc}" becomes "age".
						properties.put("fieldDesc", paramName);
					}
					// 替换错误信息中的占位符
					String message = propertyPlaceholderHelper.replacePlaceholders(annoAtt.get("message").toString(),
							properties);

					// A single failing cell makes the whole parse report failure.
					this.success = false;
					// 加入错误信息
					getErrorObject(cell.getRowIndex()).addError(cell.getColumnIndex(), message);
				}
			}
		}
	}

}
