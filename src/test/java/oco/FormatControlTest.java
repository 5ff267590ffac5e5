/*
 * Drives FormatControl.main end to end, the way a user runs it. NetCDF files are written with
 * NetcdfFileWriter into a temporary folder, and rules files plus the schema go into the rules
 * directory. main then runs with System.out captured, and the printed XML report is parsed into
 * "tag: text" lines that are compared with what is expected. The sample file is written once for
 * the class. Each test rewrites the rules directory through rules() or blocks() before running, so
 * no test depends on rules left behind by another.
 */
package oco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/** Runs the program as a user does, on NetCDF files and rules files written here, and reads its report. */
public class FormatControlTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** The rules directory of src/test/resources/application.properties. */
	static final Path RULES = Paths.get("target", "test-rules");
	/**
	 * Makes a rules file apply to files built by write, which always sets the global attribute
	 * data_type to time-series; blocks() puts it at the start of every rules file it builds.
	 */
	static final String APPLIES = "<APPLICABLE_IF><GLOBAL_ATTRIBUTE NAME=\"data_type\" VALUE=\"time-series\"/></APPLICABLE_IF>";
	/**
	 * Path of the shared mooring file, set once by writeSample and only read by the tests.
	 */
	static String sample;

	/**
	 * Runs after the class rule has created the folder, so write can place the file in it.
	 */
	@BeforeClass
	public static void writeSample() throws Exception {
		sample = write("sample.nc");
	}

	/** A mooring file: dimensions TIME, DEPTH, STRING8; variables PLATFORM_TYPE, TIME, DEPTH, TEMP, PSAL. */
	static String write(String name, Attribute... tempAttributes) throws Exception {
		// The name is chosen per call, so the fill value tests write inside.nc, text.nc and
		// outside.nc next to sample.nc instead of overwriting it.
		String path = new File(folder.getRoot(), name).getPath();
		// Writes a netCDF-3 file; dimensions, variables and attributes can only be added before
		// create().
		NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, path);
		// TIME has 3 values and DEPTH 2, so a rule expecting TIME 4 fails while DEPTH VALUE="2"
		// passes.
		writer.addDimension(null, "TIME", 3);
		writer.addDimension(null, "DEPTH", 2);
		writer.addDimension(null, "STRING8", 8);
		// The character variable spans STRING8; its value MOORING is what the first test's
		// VARIABLE condition compares against.
		Variable platformType = writer.addVariable(null, "PLATFORM_TYPE", DataType.CHAR, "STRING8");
		Variable time = writer.addVariable(null, "TIME", DataType.DOUBLE, "TIME");
		writer.addVariableAttribute(time, new Attribute("units", "days since 1950-01-01"));
		Variable depth = writer.addVariable(null, "DEPTH", DataType.FLOAT, "DEPTH");
		writer.addVariableAttribute(depth, new Attribute("units", "m"));
		writer.addVariableAttribute(depth, new Attribute("positive", "down"));
		// TEMP has two dimensions, TIME then DEPTH, so DIMENSION_COUNT 3 reports "2 dimensions
		// instead of 3" and DEPTH at rank 2 matches.
		Variable temp = writer.addVariable(null, "TEMP", DataType.FLOAT, "TIME DEPTH");
		writer.addVariableAttribute(temp, new Attribute("units", "degree_Celsius"));
		writer.addVariableAttribute(temp, new Attribute("comment", "none"));
		// Extra attributes go on TEMP only, after units and comment; the fill value test passes
		// _FillValue, valid_min and valid_max here.
		for (Attribute attribute : tempAttributes) {
			writer.addVariableAttribute(temp, attribute);
		}
		// PSAL has no attributes; it is the one variable that the NO_OTHER test leaves undeclared.
		writer.addVariable(null, "PSAL", DataType.FLOAT, "TIME DEPTH");
		// Besides data_type, these attributes feed the value, pattern, list and consistency tests:
		// data_mode R, processing_level delayed, and levels, an int array {1, 2} that VALUE_LIST
		// "1||2" matches.
		writer.addGroupAttribute(null, new Attribute("data_type", "time-series"));
		writer.addGroupAttribute(null, new Attribute("format_version", "1.2"));
		writer.addGroupAttribute(null, new Attribute("platform_code", "BUOY01"));
		writer.addGroupAttribute(null, new Attribute("data_mode", "R"));
		writer.addGroupAttribute(null, new Attribute("processing_level", "delayed"));
		writer.addGroupAttribute(null, new Attribute("levels", Array.factory(new int[] {1, 2})));
		// Leaves define mode; variable data can only be written after this call.
		writer.create();
		// The char array has the length of STRING8; PLATFORM_TYPE is the only variable given data.
		ArrayChar.D1 value = new ArrayChar.D1(8);
		value.setString("MOORING");
		writer.write(platformType, value);
		// The file must be closed before FormatControl opens it.
		writer.close();
		return path;
	}

	/** Empties the rules directory, then writes the schema and the given rules files (name, content, ...). */
	static void rules(String... namesAndContents) throws Exception {
		// walk lists a directory before its contents; the reverse order deletes the files first,
		// so each directory is already empty when its turn comes.
		if (Files.exists(RULES)) {
			try (Stream<Path> files = Files.walk(RULES)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		// The schema is copied under the name the invalid-file test expects in its messages.
		Files.createDirectories(RULES);
		Files.copy(Paths.get("rules", "format_control.xsd"), RULES.resolve("format_control.xsd"));
		// Arguments go in pairs of name and content; an odd count fails on i + 1. Called with
		// none, only the schema is left, as the last test needs.
		for (int i = 0; i < namesAndContents.length; i += 2) {
			Files.writeString(RULES.resolve(namesAndContents[i]), namesAndContents[i + 1]);
		}
	}

	/** One rules file that applies to the sample, with these blocks. */
	static void blocks(String blocks) throws Exception {
		// A single rules.xml whose applicability always matches the sample, so the report shows
		// only what the given blocks find.
		rules("rules.xml", "<RULES>" + APPLIES + blocks + "</RULES>");
	}

	/** Runs the program and returns its report, one "tag: text" line per element. */
	static List<String> run(String... args) throws Exception {
		// The original stream is put back in finally even if main throws; otherwise later output
		// would go into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush with UTF-8, the encoding that print declares in the first line of the report.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			FormatControl.main(args);
		} finally {
			System.setOut(out);
		}
		// Parsing fails the test if the report is not well-formed XML.
		Node root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(printed.toByteArray())).getDocumentElement();
		assertEquals("format_control", root.getNodeName());
		List<String> report = new ArrayList<String>();
		// Only element children are kept; the whitespace text nodes left by indentation are
		// skipped.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// For example "error: ..." for a message or "rules_file: b.xml" for a value.
				report.add(node.getNodeName() + ": " + node.getTextContent());
			}
		}
		return report;
	}

	/** The errors and warnings of the report. */
	static List<String> messages(String... args) throws Exception {
		List<String> messages = run(args);
		// Drops the value lines (version, rules file, applicability values) and keeps errors and
		// warnings in the order they were added.
		messages.removeIf(line -> !line.startsWith("error: ") && !line.startsWith("warning: "));
		return messages;
	}

	@Test
	public void choosesTheFirstRulesFileThatApplies() throws Exception {
		// In the text block, "1\\.[0-9]+" becomes the pattern 1\.[0-9]+; %s receives the expected
		// PLATFORM_TYPE value.
		String conditions = """
				<RULES><APPLICABLE_IF>
				  <GLOBAL_ATTRIBUTE NAME="data_type" VALUE="time-series"/>
				  <GLOBAL_ATTRIBUTE NAME="format_version" PATTERN="1\\.[0-9]+"/>
				  <VARIABLE NAME="PLATFORM_TYPE" VALUE="%s"/>
				</APPLICABLE_IF></RULES>""";
		String profile = "<RULES><APPLICABLE_IF><GLOBAL_ATTRIBUTE NAME=\"data_type\" VALUE=\"profile\"/></APPLICABLE_IF></RULES>";
		// a.xml asks for profile and does not apply. b.xml applies with MOORING. c.xml would apply
		// too, yet the expected report names b.xml.
		rules("a.xml", profile, "b.xml", String.format(conditions, "MOORING"), "c.xml", "<RULES>" + APPLIES + "</RULES>");
		// Values come first: the version from the test properties, the chosen file, then one value
		// per applicability condition, in the order of the conditions.
		assertEquals(Arrays.asList("application.version: test", "rules_file: b.xml", "data_type: time-series",
				"format_version: 1\\.[0-9]+", "platform_type: MOORING"), run(sample));

		// With SHIP, b.xml no longer applies and there is no c.xml, so the report holds the error
		// and no rules_file value.
		rules("a.xml", profile, "b.xml", String.format(conditions, "SHIP"));
		assertEquals(Arrays.asList("application.version: test", "error: No rules file applies to the NetCDF file " + sample),
				run(sample));
	}

	@Test
	public void reportsRulesFilesThatAreMalformedOrInvalid() throws Exception {
		// a.xml is not closed, so it is not well-formed. b.xml has GLOBAL_ATTRIBUTE without NAME
		// and an unknown FOO, two schema violations. c.xml applies.
		rules("a.xml", "<RULES><APPLICABLE_IF>",
				"b.xml", "<RULES><APPLICABLE_IF><GLOBAL_ATTRIBUTE VALUE=\"x\"/></APPLICABLE_IF><MANDATORY><FOO/></MANDATORY></RULES>",
				"c.xml", "<RULES>" + APPLIES + "</RULES>");
		List<String> report = run(sample);
		assertEquals("rules_file: c.xml", report.get(1));
		// Six lines: version, rules_file and the data_type value, then the three errors from a.xml
		// and b.xml, since values are printed before messages.
		assertEquals(6, report.size());
		assertTrue(report.get(3), report.get(3).startsWith("error: Rules file not well-formed or not found: a.xml : line 1 column "));
		String invalid = "error: Rules file not valid against its schema: b.xml : format_control.xsd : line 1 column ";
		// Each schema violation gets its own report entry, NAME first and then FOO.
		assertTrue(report.get(4), report.get(4).startsWith(invalid) && report.get(4).contains("'NAME'"));
		assertTrue(report.get(5), report.get(5).startsWith(invalid) && report.get(5).contains("'FOO'"));
	}

	@Test
	public void checksMandatoryElements() throws Exception {
		// Each check appears once passing and once failing, so only the failing twin shows up
		// below. The first VARIABLE is TEMP: T.M. matches TEMP and TIME, but only TEMP has DEPTH
		// and two dimensions.
		blocks("""
				<MANDATORY>
				  <DIMENSION NAME="DEPTH" RANK="2" VALUE="2"/>
				  <DIMENSION NAME="TIME" RANK="2"/>
				  <DIMENSION NAME="TIME" VALUE="4"/>
				  <GLOBAL_ATTRIBUTE NAME="data_mode" VALUE="R"/>
				  <GLOBAL_ATTRIBUTE NAME="data_mode" VALUE="D"/>
				  <GLOBAL_ATTRIBUTE NAME="levels" VALUE_LIST="1||2"/>
				  <GLOBAL_ATTRIBUTE NAME="levels" VALUE_LIST="3||4"/>
				  <GLOBAL_ATTRIBUTE NAME="platform_code" PATTERN="[A-Z]+[0-9]+"/>
				  <GLOBAL_ATTRIBUTE NAME="platform_code" PATTERN="[0-9]+"/>
				  <GLOBAL_ATTRIBUTE NAME="title"/>
				  <VARIABLE>
				    <IDENTIFY><NAME PATTERN="T.M."/><DIMENSION NAME="DEPTH"/><DIMENSION_COUNT VALUE="2"/></IDENTIFY>
				    <MUST_VERIFY>
				      <TYPE VALUE="double"/>
				      <DIMENSION NAME="STRING8"/>
				      <DIMENSION NAME="TIME" RANK="2"/>
				      <DIMENSION NAME="DEPTH" RANK="2"/>
				      <ATTRIBUTE NAME="units" VALUE="K"/>
				      <ATTRIBUTE NAME="long_name"/>
				      <OPTIONAL_ATTRIBUTE NAME="comment"/>
				      <NO_OTHER_ATTRIBUTE/>
				      <MUTEX><DIMENSION NAME="TIME"/><DIMENSION NAME="STRING8"/></MUTEX>
				      <MUTEX><TYPE VALUE="int"/><TYPE VALUE="short"/></MUTEX>
				      <DIMENSION_COUNT VALUE="3"/>
				    </MUST_VERIFY>
				  </VARIABLE>
				  <VARIABLE>
				    <IDENTIFY><NAME VALUE="DEPTH"/></IDENTIFY>
				    <MUST_VERIFY>
				      <ATTRIBUTE NAME="units" VALUE="m"/>
				      <NO_ATTRIBUTE NAME="positive"/>
				      <NO_OTHER_ATTRIBUTE ERROR_LEVEL="WARNING"/>
				    </MUST_VERIFY>
				  </VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="CNDC"/></IDENTIFY></VARIABLE>
				  <MUTEX><DIMENSION NAME="TIME"/><DIMENSION NAME="DEPTH"/></MUTEX>
				  <MUTEX>
				    <VARIABLE><IDENTIFY><NAME VALUE="CNDC"/></IDENTIFY></VARIABLE>
				    <VARIABLE><IDENTIFY><NAME VALUE="PSAL"/></IDENTIFY></VARIABLE>
				  </MUTEX>
				  <MUTEX>
				    <VARIABLE><IDENTIFY><NAME VALUE="CNDC"/></IDENTIFY></VARIABLE>
				    <VARIABLE><IDENTIFY><NAME VALUE="DOX"/></IDENTIFY></VARIABLE>
				  </MUTEX>
				</MANDATORY>""");
		assertEquals(Arrays.asList(
				"error: Mandatory dimension TIME not found",
				"error: Dimension TIME does not have the expected value 4",
				"error: Global attribute data_mode does not have the expected value D",
				"error: Global attribute levels does not have the expected value 3||4",
				"error: Global attribute platform_code does not have the expected value [0-9]+",
				"error: Mandatory global attribute title not found",
				"error: Variable TEMP has no dimension STRING8 (rank: )",
				"error: Variable TEMP has no dimension TIME (rank: 2)",
				"error: Attribute units of variable TEMP does not have the expected value K",
				"error: Attribute long_name of variable TEMP not found",
				"error: Variable TEMP is of none of the types int||short",
				"error: Variable TEMP has 2 dimensions instead of 3",
				"error: Variable TEMP is not of type double",
				"error: Attribute positive is not allowed on variable DEPTH (level )",
				"error: Attribute positive is not allowed on variable DEPTH (level WARNING)",
				"error: Mandatory variable not found: name CNDC",
				"error: Only one of the dimensions TIME||DEPTH may be present",
				"error: None of the variables CNDC||DOX is present"), messages(sample));
	}

	@Test
	public void checksOptionalElementsOnlyWhenPresent() throws Exception {
		// Absent elements (LATITUDE, title, CNDC, LAT) give nothing. Present ones are checked:
		// TIME 3 against 4, data_mode R against D, PSAL float against int, and TIME and DEPTH are
		// both present.
		blocks("""
				<OPTIONAL>
				  <DIMENSION NAME="LATITUDE"/>
				  <DIMENSION NAME="TIME" VALUE="4"/>
				  <GLOBAL_ATTRIBUTE NAME="title" VALUE="x"/>
				  <GLOBAL_ATTRIBUTE NAME="data_mode" VALUE="D"/>
				  <VARIABLE><IDENTIFY><NAME VALUE="CNDC"/></IDENTIFY><MUST_VERIFY><TYPE VALUE="int"/></MUST_VERIFY></VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="PSAL"/></IDENTIFY><MUST_VERIFY><TYPE VALUE="int"/></MUST_VERIFY></VARIABLE>
				  <MUTEX><DIMENSION NAME="LATITUDE"/><DIMENSION NAME="LAT"/></MUTEX>
				  <MUTEX><DIMENSION NAME="TIME"/><DIMENSION NAME="DEPTH"/></MUTEX>
				</OPTIONAL>""");
		assertEquals(Arrays.asList(
				"error: Optional dimension TIME does not have the expected value 4",
				"error: Optional global attribute data_mode does not have the expected value D",
				"error: Optional variable PSAL is not of type int",
				"error: Only one of the optional dimensions TIME||DEPTH may be present"), messages(sample));
	}

	@Test
	public void needsAtLeastOneVariableAndChecksThosePresent() throws Exception {
		// The first block fails because neither CNDC nor DOX exists. The second is satisfied by
		// PSAL, whose MUST_VERIFY still runs and fails.
		blocks("""
				<AT_LEAST>
				  <VARIABLE><IDENTIFY><NAME VALUE="CNDC"/></IDENTIFY></VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="DOX"/></IDENTIFY></VARIABLE>
				</AT_LEAST>
				<AT_LEAST>
				  <VARIABLE><IDENTIFY><NAME VALUE="CNDC"/></IDENTIFY></VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="PSAL"/></IDENTIFY><MUST_VERIFY><TYPE VALUE="int"/></MUST_VERIFY></VARIABLE>
				</AT_LEAST>""");
		assertEquals(Arrays.asList(
				"error: None of these variables is present: name CNDC, name DOX",
				"error: Variable PSAL is not of type int"), messages(sample));
	}

	@Test
	public void reportsWhatNoBlockDeclares() throws Exception {
		// NO_OTHER comes before the declaring blocks, yet still sees their elements, MUTEX members
		// included, because executerRegles gives the authorizations to every rule before running
		// any. Undeclared here: four global attributes and PSAL.
		blocks("""
				<NO_OTHER><DIMENSION/><GLOBAL_ATTRIBUTE/><VARIABLE/></NO_OTHER>
				<MANDATORY>
				  <DIMENSION NAME="TIME"/>
				  <MUTEX><DIMENSION NAME="STRING8"/><DIMENSION NAME="STRING4"/></MUTEX>
				  <GLOBAL_ATTRIBUTE NAME="data_type"/>
				  <VARIABLE><IDENTIFY><NAME VALUE="TIME"/></IDENTIFY></VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="PLATFORM_TYPE"/>
				    <MUTEX><DIMENSION NAME="STRING8"/><DIMENSION NAME="STRING4"/></MUTEX><DIMENSION_COUNT VALUE="1"/>
				  </IDENTIFY></VARIABLE>
				  <MUTEX>
				    <VARIABLE><IDENTIFY><NAME VALUE="TEMP"/></IDENTIFY></VARIABLE>
				    <VARIABLE><IDENTIFY><NAME VALUE="CNDC"/></IDENTIFY></VARIABLE>
				  </MUTEX>
				</MANDATORY>
				<OPTIONAL><DIMENSION NAME="DEPTH"/><GLOBAL_ATTRIBUTE NAME="data_mode"/></OPTIONAL>
				<AT_LEAST><VARIABLE><IDENTIFY><NAME VALUE="DEPTH"/></IDENTIFY></VARIABLE></AT_LEAST>""");
		// The attributes that are not allowed are reported in the order write adds them to the
		// file.
		assertEquals(Arrays.asList(
				"error: Global attribute format_version is not allowed",
				"error: Global attribute platform_code is not allowed",
				"error: Global attribute processing_level is not allowed",
				"error: Global attribute levels is not allowed",
				"error: Variable PSAL is not allowed"), messages(sample));
	}

	@Test
	public void checksTheConsistencyOfGlobalAttributes() throws Exception {
		// Position i in one list goes with position i in the other. R with delayed is at 0 against
		// 1: inconsistent. D||R puts R at 1 with delayed at 1: consistent. X||Y matches nothing.
		// realtime alone differs in size. title is absent, so there is no message.
		String block = "<CONSISTENCY><GLOBAL_ATTRIBUTE NAME=\"data_mode\" VALUE_LIST=\"%s\"/>"
				+ "<GLOBAL_ATTRIBUTE NAME=\"%s\" VALUE_LIST=\"%s\"/></CONSISTENCY>";
		blocks(String.format(block, "R||D", "processing_level", "realtime||delayed")
				+ String.format(block, "D||R", "processing_level", "realtime||delayed")
				+ String.format(block, "X||Y", "processing_level", "A||B")
				+ String.format(block, "R||D", "processing_level", "realtime")
				+ String.format(block, "X||Y", "title", "a||b"));
		assertEquals(Arrays.asList(
				"error: Global attribute processing_level is not consistent with global attribute data_mode",
				"error: No value of the lists matches the global attributes \"data_mode\", \"processing_level\"",
				"error: The value lists of the global attributes \"data_mode\", \"processing_level\" differ in size"),
				messages(sample));
	}

	@Test
	public void checksThatAttributesStayOnOneVariableOfAMutex() throws Exception {
		// positive only on DEPTH passes. units is on both TEMP and DEPTH. CNDC and DOX are absent,
		// which gives two errors. comment is on TEMP and positive on DEPTH, so they are split.
		String block = "<ATTRIBUTE_MUTEX><MUTEX>"
				+ "<VARIABLE><IDENTIFY><NAME VALUE=\"%s\"/></IDENTIFY></VARIABLE>"
				+ "<VARIABLE><IDENTIFY><NAME VALUE=\"%s\"/></IDENTIFY></VARIABLE></MUTEX>%s</ATTRIBUTE_MUTEX>";
		blocks(String.format(block, "TIME", "DEPTH", "<ATTRIBUTE NAME=\"positive\"/>")
				+ String.format(block, "TEMP", "DEPTH", "<ATTRIBUTE NAME=\"units\"/>")
				+ String.format(block, "CNDC", "DOX", "<ATTRIBUTE NAME=\"units\"/>")
				+ String.format(block, "TEMP", "DEPTH", "<ATTRIBUTE NAME=\"comment\"/><ATTRIBUTE NAME=\"positive\"/>"));
		assertEquals(Arrays.asList(
				"error: Attribute units is on several variables: \"TEMP\", \"DEPTH\"",
				"error: None of the variables \"CNDC\", \"DOX\" is in the file",
				"error: Attribute units is on none of the variables \"CNDC\", \"DOX\"",
				"error: Attributes \"comment\", \"positive\" are not all on the same variable: \"DEPTH\""),
				messages(sample));
	}

	@Test
	public void warnsOfAFillValueInsideTheValidRangeOrNotANumber() throws Exception {
		// The rules have no blocks, so any message comes from the _FillValue check alone.
		rules("rules.xml", "<RULES>" + APPLIES + "</RULES>");
		// 5 lies inside [0, 40], which gives a warning. With valid_min "low" only the not-a-number
		// warning appears. 99999 outside the range gives nothing.
		String inside = write("inside.nc", new Attribute("_FillValue", 5f), new Attribute("valid_min", 0f),
				new Attribute("valid_max", 40f));
		assertEquals(Arrays.asList("warning: _FillValue of variable TEMP lies inside [valid_min, valid_max]"), messages(inside));
		String text = write("text.nc", new Attribute("_FillValue", 99999f), new Attribute("valid_min", "low"),
				new Attribute("valid_max", 40f));
		assertEquals(Arrays.asList("warning: Attribute valid_min of variable TEMP is not a number"), messages(text));
		String outside = write("outside.nc", new Attribute("_FillValue", 99999f), new Attribute("valid_min", 0f),
				new Attribute("valid_max", 40f));
		assertEquals(Arrays.asList(), messages(outside));
	}

	@Test
	public void errorLevelOfBlockOrElementGivesWarnings() throws Exception {
		// The block level applies to its elements unless an element sets its own, as LONGITUDE
		// does with ERROR. The level of a VARIABLE also covers its MUST_VERIFY findings.
		blocks("""
				<MANDATORY ERROR_LEVEL="WARNING">
				  <DIMENSION NAME="LATITUDE"/>
				  <DIMENSION NAME="LONGITUDE" ERROR_LEVEL="ERROR"/>
				</MANDATORY>
				<MANDATORY>
				  <GLOBAL_ATTRIBUTE NAME="title" ERROR_LEVEL="WARNING"/>
				  <VARIABLE ERROR_LEVEL="WARNING">
				    <IDENTIFY><NAME VALUE="TEMP"/></IDENTIFY><MUST_VERIFY><TYPE VALUE="int"/></MUST_VERIFY>
				  </VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="PSAL"/></IDENTIFY><MUST_VERIFY><TYPE VALUE="int"/></MUST_VERIFY></VARIABLE>
				</MANDATORY>""");
		assertEquals(Arrays.asList(
				"warning: Mandatory dimension LATITUDE not found",
				"error: Mandatory dimension LONGITUDE not found",
				"warning: Mandatory global attribute title not found",
				"warning: Variable TEMP is not of type int",
				"error: Variable PSAL is not of type int"), messages(sample));
	}

	@Test
	public void mustVerifyReportsEachFindingWithItsOwnLevelRankAndAuthorizations() throws Exception {
		// Each failing check is reported on its own. long_name takes its WARNING level, a missing
		// RANK prints empty, and on DEPTH only units is allowed, so positive is reported at level
		// ERROR.
		blocks("""
				<MANDATORY>
				  <VARIABLE><IDENTIFY><NAME VALUE="TEMP"/></IDENTIFY>
				    <MUST_VERIFY><ATTRIBUTE NAME="long_name" ERROR_LEVEL="WARNING"/><TYPE VALUE="double"/></MUST_VERIFY>
				  </VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="PSAL"/></IDENTIFY>
				    <MUST_VERIFY><DIMENSION NAME="DEPTH" RANK="3"/><DIMENSION NAME="LATITUDE"/></MUST_VERIFY>
				  </VARIABLE>
				  <VARIABLE><IDENTIFY><NAME VALUE="DEPTH"/></IDENTIFY>
				    <MUST_VERIFY><OPTIONAL_ATTRIBUTE NAME="units"/><NO_OTHER_ATTRIBUTE/></MUST_VERIFY>
				  </VARIABLE>
				</MANDATORY>""");
		assertEquals(Arrays.asList(
				"warning: Attribute long_name of variable TEMP not found",
				"error: Variable TEMP is not of type double",
				"error: Variable PSAL has no dimension DEPTH (rank: 3)",
				"error: Variable PSAL has no dimension LATITUDE (rank: )",
				"error: Attribute positive is not allowed on variable DEPTH (level ERROR)"), messages(sample));
	}

	@Test
	public void comparesDimensionCountsAbove127ByValue() throws Exception {
		// The count of 130 dimensions goes past 127; the test expects a matching DIMENSION_COUNT
		// to give no message.
		String path = new File(folder.getRoot(), "big.nc").getPath();
		NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, path);
		StringBuilder dimensions = new StringBuilder();
		for (int i = 0; i < 130; i++) {
			writer.addDimension(null, "D" + i, 1);
			dimensions.append(" D").append(i);
		}
		// Dimension names are joined by spaces; trim removes the leading one.
		writer.addVariable(null, "BIG", DataType.BYTE, dimensions.toString().trim());
		writer.addGroupAttribute(null, new Attribute("data_type", "time-series"));
		writer.create();
		writer.close();
		blocks("<MANDATORY><VARIABLE><IDENTIFY><NAME VALUE=\"BIG\"/></IDENTIFY>"
				+ "<MUST_VERIFY><DIMENSION_COUNT VALUE=\"130\"/></MUST_VERIFY></VARIABLE></MANDATORY>");
		assertEquals(Arrays.asList(), messages(path));
	}

	@Test
	public void reportsApplicationErrors() throws Exception {
		// The rules apply but have no blocks, so every message comes from the application checks.
		blocks("");
		// No argument at all.
		assertEquals(Arrays.asList("error: No NetCDF file given: java -jar format-control-1.0.jar FILE.nc"), messages());
		String missing = new File(folder.getRoot(), "missing.nc").getPath();
		// A path that does not exist and a text file both give the same open error.
		assertEquals(Arrays.asList("error: The NetCDF file cannot be opened: " + missing), messages(missing));
		File text = folder.newFile("text.cdl");
		Files.writeString(text.toPath(), "not a NetCDF file\n".repeat(20));
		assertEquals(Arrays.asList("error: The NetCDF file cannot be opened: " + text), messages(text.getPath()));
		// rules() leaves only the schema; deleting it and then the directory leaves the configured
		// rules directory absent.
		rules();
		Files.delete(RULES.resolve("format_control.xsd"));
		Files.delete(RULES);
		assertEquals(Arrays.asList("error: Directory not found: " + RULES), messages(sample));
	}
}
