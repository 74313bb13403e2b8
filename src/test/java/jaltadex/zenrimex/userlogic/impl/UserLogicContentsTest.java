package jaltadex.zenrimex.userlogic.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.userlogic.interfaces.eChapterHandlerType;
import jaltadex.zenrimex.userlogic.interfaces.eQuestionHandlerType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class UserLogicContentsTest
{
	// Laid out as the server's XML serializer writes the package.
	private static final String PACKAGE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
			+ "<UserLogicContents xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\r\n"
			+ "  <Items>\r\n"
			+ "    <HData>\r\n"
			+ "      <HTp>ehtQuestion</HTp>\r\n"
			+ "      <Key>3</Key>\r\n"
			+ "      <Name>Q3_Validate</Name>\r\n"
			+ "      <QTp>eqhtValidationRule</QTp>\r\n"
			+ "      <QDep>\r\n        <int>1</int>\r\n        <int>2</int>\r\n      </QDep>\r\n"
			+ "    </HData>\r\n"
			+ "    <HData>\r\n"
			+ "      <HTp>ehtChapter</HTp>\r\n"
			+ "      <Key>7</Key>\r\n"
			+ "      <Name>C7_Start</Name>\r\n"
			+ "      <CTp>echtStart</CTp>\r\n"
			+ "    </HData>\r\n"
			+ "  </Items>\r\n"
			+ "  <Source>function Q3_Validate(r) { return Answer(3) &lt; 5 &amp;&amp; true; } // \u05e9\u05dc\u05d5\u05dd</Source>\r\n"
			+ "</UserLogicContents>";

	private static final String SOURCE = "function Q3_Validate(r) { return Answer(3) < 5 && true; } // \u05e9\u05dc\u05d5\u05dd";

	private static String Compress(String inText) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(bytes);
		zip.write(inText.getBytes(Charset.forName("UTF-8")));
		zip.close();
		return Base64.encodeBytes(bytes.toByteArray());
	}

	@Test
	public void readsTheItemsAndTheSourceOfACompressedPackage() throws Exception
	{
		UserLogicContents contents = UserLogicContents.CreateFromXML(Compress(PACKAGE));

		assertEquals(2, contents.Items.size());
		HData question = contents.Items.get(0);
		question.Fix();
		assertEquals(eHandlerType.ehtQuestion, question.HTp);
		assertEquals("3", question.Key);
		assertEquals("Q3_Validate", question.Name);
		assertEquals(eQuestionHandlerType.eqhtValidationRule, question.QTp);
		assertArrayEquals(new int[] { 1, 2 }, question.QDep);
		HData chapter = contents.Items.get(1);
		assertEquals(eHandlerType.ehtChapter, chapter.HTp);
		assertEquals("C7_Start", chapter.Name);
		assertEquals(eChapterHandlerType.echtStart, chapter.CTp);

		assertEquals(SOURCE, contents.Source);
		assertNull(contents.SourceFile);
	}

	@Test
	public void readsAPackageThatIsNotCompressed() throws Exception
	{
		UserLogicContents contents = UserLogicContents.CreateFromXML(PACKAGE);
		assertEquals(2, contents.Items.size());
		assertEquals(SOURCE, contents.Source);
	}

	@Test
	public void takesTheLongestTextWhenThereIsNoSourceElement() throws Exception
	{
		String xml = "<UL><Items><HData><HTp>ehtSnippet</HTp><Key>1</Key></HData></Items><Ver>2</Ver>"
				+ "<Script><![CDATA[var a = 1 < 2;]]></Script></UL>";
		UserLogicContents contents = UserLogicContents.CreateFromXML(Compress(xml));
		assertEquals(1, contents.Items.size());
		assertEquals(eHandlerType.ehtSnippet, contents.Items.get(0).HTp);
		assertEquals("var a = 1 < 2;", contents.Source);
	}

	@Test
	public void takesTextThatIsNotXmlAsTheSource() throws Exception
	{
		UserLogicContents contents = UserLogicContents.CreateFromXML(Compress("function StartSurvey() {}"));
		assertEquals(0, contents.Items.size());
		assertEquals("function StartSurvey() {}", contents.Source);
	}
}
