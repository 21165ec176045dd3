/*
 * Tests the LSA library against a small database that LSADatabaseBuilder computes once per class
 * into a temporary folder. Before any test runs, the builder writes its files, and VectorStore is
 * pointed at that folder and opened. All tests share that single store through getInstance, and it
 * is disconnected after the last test. The tests cover reconnecting, word counting and weighting,
 * cosine and distance, known and missing word lists, word lookup, and the similarity printed by
 * the example program.
 */
package de.valmevel.lsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Goes through the calls of the library on a database built by the stand-in builder
 *
 */
public class LSATest {
	/**
	 * As a class rule, the folder exists before buildDatabase runs and is deleted only after
	 * closeDatabase.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Root of the built database, kept so a test can point the store back at it after trying
	 * another path.
	 */
	private static String path;

	/**
	 * Two wordings of one topic and one text on another topic, with umlauts and sharp s written as
	 * escapes.
	 */
	private static final String ELEPHANTS_1 = "Elefanten sind S\u00e4ugetiere, die in der afrikanischen Steppe und im indischen Dschungel leben.";
	private static final String ELEPHANTS_2 = "Ein Elefant ist ein Gro\u00dfs\u00e4uger aus der Savane Afrikas. Manche Arten leben im Urwald Indiens.";
	private static final String FOOTBALL = "Die Mannschaft gewann das Spiel im Stadion.";

	@BeforeClass
	public static void buildDatabase() throws Exception
	{
		path = folder.getRoot().getPath();
		// The builder reads stubs/corpus.txt and stubs/stopwords.txt relative to the working
		// directory, so the tests must run from the project root.
		LSADatabaseBuilder.main(new String[] {path});
		VectorStore.setPath(path);
		VectorStore.getInstance();
	}

	@AfterClass
	public static void closeDatabase()
	{
		VectorStore.getInstance().disconnect();
	}

	@Test
	public void opensChecksClosesAndOpensAgain()
	{
		VectorStore store = VectorStore.getInstance();
		assertTrue(store.isConnected());
		store.disconnect();
		assertFalse(store.isConnected());

		// System.err is captured to read the warning, and the finally block restores it even if
		// assertThrows fails.
		PrintStream err = System.err;
		ByteArrayOutputStream warning = new ByteArrayOutputStream();
		System.setErr(new PrintStream(warning, true));
		try
		{
			// The builder writes its files directly into path, so the subdirectory "empty" holds
			// no database and getInstance is expected to throw.
			VectorStore.setPath(path+File.separator+"empty");
			assertThrows(IllegalStateException.class, VectorStore::getInstance);
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(warning.toString().contains("The database file does not exist under the specified path."));

		VectorStore.setPath(path);
		assertTrue(VectorStore.getInstance().isConnected());
		assertNotNull(VectorStore.getInstance().getWord("elefant"));
	}

	@Test
	public void vectorsCountKnownWordsAndUnweightedPointsLikeTheWord()
	{
		// "Xylophon" has no entry in the database, so the counts are 3 and 2, and the second text
		// must give the same vector as "Elefant Steppe".
		SemanticVector[] vectors = LSATools.getVectors(new String[] {"Elefant Elefant Steppe", "Elefant Steppe Xylophon"});
		assertEquals(2, vectors.length);
		assertEquals(3, vectors[0].getNumberOfWords());
		assertEquals(2, vectors[1].getNumberOfWords());
		assertArrayEquals(LSATools.getVector("Elefant Steppe").getCoordinate(), vectors[1].getCoordinate(), 1e-6f);

		SemanticVector unweighted = VectorStore.getInstance().getUnweightedSemanticVector("Steppe");
		// For a single word, the weighted vector only rescales the unweighted one, so their cosine
		// is 1.
		assertEquals(1.0f, LSATools.getCosine(unweighted, LSATools.getVector("Steppe")), 1e-5f);
	}

	@Test
	public void weightedVectorWeighsEachWordByItsShareAndWeight()
	{
		VectorStore store = VectorStore.getInstance();
		// In "Elefant Steppe Elefant", elefant has a share of 2/3 and steppe 1/3, so the factors
		// are about 0.9506 and 0.8717 times each word's global weight.
		float elefant = (float)Math.pow(2.0/3.0, 0.125) * store.getWord("elefant").getWeight();
		float steppe = (float)Math.pow(1.0/3.0, 0.125) * store.getWord("steppe").getWeight();
		float[] expected = store.getUnweightedSemanticVector("Elefant").getCoordinate();
		float[] steppeVector = store.getUnweightedSemanticVector("Steppe").getCoordinate();
		for (int i=0;i<expected.length;i++)
			expected[i] = elefant * expected[i] + steppe * steppeVector[i];
		assertArrayEquals(expected, store.getWeightedSemanticVector("Elefant Steppe Elefant").getCoordinate(), 1e-5f);
	}

	@Test
	public void cosineRanksOneTopicAboveTwoForTextsAndVectors()
	{
		float sameTopic = LSATools.getCosine(ELEPHANTS_1, ELEPHANTS_2);
		// The same topic must beat the other topic by at least 0.5.
		assertTrue(sameTopic > LSATools.getCosine(ELEPHANTS_1, FOOTBALL) + 0.5f);
		assertTrue(sameTopic > LSATools.getCosine(ELEPHANTS_2, FOOTBALL) + 0.5f);
		assertEquals(sameTopic, LSATools.getCosine(LSATools.getVector(ELEPHANTS_1), LSATools.getVector(ELEPHANTS_2)), 1e-6f);
	}

	@Test
	public void cosineOfParallelOppositeAndOrthogonalVectors()
	{
		float[] x = {0.3f, -1.7f, 2.9f};
		// The first vector is x halved (cosine 1) and the second is x negated (cosine -1). For the
		// third, 0.3*1.7 - 1.7*0.3 + 0 = 0, so the cosine is 0.
		assertEquals(1.0f, LSATools.cosine(x, new float[] {0.15f, -0.85f, 1.45f}), 1e-6f);
		assertEquals(-1.0f, LSATools.cosine(x, new float[] {-0.3f, 1.7f, -2.9f}), 1e-6f);
		assertEquals(0.0f, LSATools.cosine(x, new float[] {1.7f, 0.3f, 0.0f}), 1e-6f);
	}

	@Test
	public void distanceIsZeroToItselfAndSmallerWithinOneTopic()
	{
		assertEquals(0.0f, LSATools.getDistance(ELEPHANTS_1, ELEPHANTS_1), 0.0f);
		float sameTopic = LSATools.getDistance(ELEPHANTS_1, ELEPHANTS_2);
		assertTrue(sameTopic > 0.0f);
		assertTrue(sameTopic < LSATools.getDistance(LSATools.getVector(ELEPHANTS_1), LSATools.getVector(FOOTBALL)));
		SemanticVector vector = LSATools.getVector(ELEPHANTS_2);
		// The empty text is expected to give the origin, so the distance to it equals the vector's
		// length.
		assertEquals(vector.getVectorLength(), LSATools.getDistance(vector, new SemanticVector("")), 1e-6f);
	}

	@Test
	public void knownAndMissingWordsAreListedOnce()
	{
		VectorStore store = VectorStore.getInstance();
		String text = "Der Elefant und das Xylophon, der Elefant und die Tuba, das Xylophon";
		// Each word is lower-cased and listed once, in order of first occurrence.
		assertArrayEquals(new String[] {"der", "elefant", "und", "das", "die"}, store.getKnownWords(text));
		assertArrayEquals(new String[] {"xylophon", "tuba"}, store.getMissingWords(text));
		assertEquals(Arrays.asList(store.getMissingWords(text)), store.getMissingWordsList(text));
	}

	@Test
	public void wordLookupGivesVectorAndWeightOrNull()
	{
		SemanticVector word = VectorStore.getInstance().getWord("elefant");
		assertEquals("elefant", word.getWord());
		// A weight below 1 shows that elefant occurs in more than one document.
		assertTrue(word.getWeight() > 0.0f && word.getWeight() < 1.0f);
		// A word of only one document has the full entropy weight
		assertEquals(1.0f, VectorStore.getInstance().getWord("gro\u00dfs\u00e4uger").getWeight(), 1e-6f);
		assertTrue(word.getVectorLength() > 0.0f);
		assertNull(VectorStore.getInstance().getWord("xylophon"));
	}

	@Test
	public void examplePrintsTheSimilarity()
	{
		// The shared store is closed first, and the example is pointed at the built folder through
		// the lsa.database property.
		VectorStore.getInstance().disconnect();
		System.setProperty("lsa.database", path);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			LSAExample.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		// Only the range is checked, since the value itself depends on the corpus.
		Matcher similarity = Pattern.compile("The semantic similarity is: (\\S+)").matcher(printed.toString());
		assertTrue(similarity.find());
		float cosine = Float.parseFloat(similarity.group(1));
		assertTrue(cosine >= -1.0f && cosine <= 1.0f);
	}
}
