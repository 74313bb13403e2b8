package jaltadex.zenrimex.compatability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

public class XmlReaderTest
{
	// Written without whitespace between elements, as XmlWriter writes it.
	private static final String SURVEY = "<?xml version='1.0' encoding='UTF-8' ?><Root>"
			+ "<Survey VersionNumber=\"3\" VersionName=\"v3\"><Version>7</Version><SurveyName>A &amp; B</SurveyName>"
			+ "<Flags /><LocationStoreID>-1</LocationStoreID></Survey>"
			+ "<SQs><SQ><ID>1</ID><Parts /><Text>q1</Text></SQ><SQ><ID>2</ID><Parts><P>x</P></Parts></SQ></SQs></Root>";

	@Test
	public void headerReadsThroughASubtreeAndTheOuterReaderGoesOn() throws Exception
	{
		XmlReader reader = new XmlReader(SURVEY);
		assertTrue(reader.ReadToFollowing("Survey"));
		assertEquals("3", reader.getAttributeValue("", "VersionNumber"));
		assertEquals("v3", reader.getAttributeValue("VersionName"));

		// The loop of SurveyObject.LoadFromXmlReader: next after each value must reach the
		// following sibling, and the subtree ends at </Survey>.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		XmlReader inner = reader.ReadSubtree();
		inner.next();
		while (inner.getEventType() != XmlReader.END_DOCUMENT)
		{
			if (inner.getEventType() == XmlReader.START_TAG)
				fields.put(inner.getName(), inner.ReadElementContentAsString());
			inner.next();
		}
		assertEquals("{Version=7, SurveyName=A & B, Flags=, LocationStoreID=-1}", fields.toString());
		assertEquals(XmlReader.END_DOCUMENT, inner.next());

		assertTrue(reader.ReadToFollowing("SQs"));
		assertTrue("already on the tag", reader.ReadToFollowing("SQs"));
	}

	@Test
	public void subtreesOfSectionsStopAtTheirEnd() throws Exception
	{
		XmlReader reader = new XmlReader(SURVEY);
		reader.ReadToFollowing("SQs");
		XmlReader sections = reader.ReadSubtree();
		assertTrue(sections.ReadToFollowing("SQ"));
		XmlReader question = sections.ReadSubtree();
		assertTrue(question.ReadToFollowing("Parts"));
		// An empty collection element: the search fails without moving, and one next() steps
		// past it (XMLSerializableCollection / SurveyObjectCollection rely on this).
		XmlReader parts = question.ReadSubtree();
		assertFalse(parts.ReadToFollowing("P"));
		question.next();
		question.next();
		assertEquals("Text", question.getName());
		// The subtree of the first SQ does not find the second SQ's P.
		assertFalse(question.ReadToFollowing("P"));
		assertTrue(sections.ReadToFollowing("SQ"));
		assertTrue(sections.ReadToFollowing("Parts"));
		try
		{
			sections.ReadElementContentAsString();
			fail("an element with children has no string content");
		}
		catch (XmlPullParserException expected)
		{
		}
		assertFalse(sections.ReadToFollowing("SQ"));
		assertFalse(reader.ReadToFollowing("SQ"));
	}

	@Test
	public void readToFollowingASetFindsEachNameInDocumentOrder() throws Exception
	{
		XmlReader reader = new XmlReader(SURVEY.getBytes("UTF-8"));
		HashSet<String> names = new HashSet<String>(Arrays.asList("LocationStoreID", "Version", "ID"));
		StringBuilder found = new StringBuilder();
		String name;
		while ((name = reader.ReadToFollowing(names)) != null)
			found.append(name).append('=').append(reader.nextText()).append(' ');
		assertEquals("Version=7 LocationStoreID=-1 ID=1 ID=2 ", found.toString());
		assertNull(reader.ReadToFollowing(names));
	}
}
