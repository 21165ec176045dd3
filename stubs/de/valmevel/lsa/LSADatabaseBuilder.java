package de.valmevel.lsa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Stand-in for the distributed LSA database, which can't be had.
 * Computes a small but real LSA space from stubs/corpus.txt (one document a line)
 * and stubs/stopwords.txt, and writes the files that <code>VectorStore</code> reads
 * (database.h2.db, index.dat, stopwords.dat, singularValues.dat) into the directory
 * given as the first argument.
 *
 */
public class LSADatabaseBuilder {
	private static final int DIMENSIONS = 300;

	/**
	 * The dimensions kept: in the full rank of so small a corpus every two texts
	 * come out orthogonal, so, as LSA does, only the largest dimensions stay
	 */
	private static final int DIMENSIONS_KEPT = 8;

	/**
	 * Builds the LSA space
	 * @param args The directory to write the database into
	 */
	public static void main(String[] args) throws Exception
	{
		File directory = new File(args[0]);
		directory.mkdirs();
		ArrayList<String> stopWords = new ArrayList<String>(Files.readAllLines(Paths.get("stubs", "stopwords.txt"), StandardCharsets.UTF_8));
		List<String> documents = Files.readAllLines(Paths.get("stubs", "corpus.txt"), StandardCharsets.UTF_8);

		// Count each term in each document, split as VectorStore splits, without the stop words
		TreeMap<String, double[]> counts = new TreeMap<String, double[]>();
		for (int d=0;d<documents.size();d++)
		{
			for (String word : documents.get(d).replaceAll("[^a-zA-ZäÄöÖüÜßÀÁÂÃÅÆÇÈÉÊÌÍÎÏÐÑÒÓÔÕÙÚÛÝÞàáâãåæçèéêëìíîïðñòóôõùúûýþÿ]+", " ").toLowerCase().split(" "))
			{
				if (word.length()>0 && !stopWords.contains(word))
					counts.computeIfAbsent(word, w -> new double[documents.size()])[d]++;
			}
		}

		// Log-entropy weighting: the global weight is 1 + sum(p * log p) / log(number of documents)
		String[] terms = counts.keySet().toArray(new String[0]);
		float[] weights = new float[terms.length];
		double[][] matrix = new double[terms.length][];
		for (int t=0;t<terms.length;t++)
		{
			double[] frequency = counts.get(terms[t]);
			double total = Arrays.stream(frequency).sum();
			double entropy = 0.0;
			for (double f : frequency)
			{
				if (f>0) entropy += f/total * Math.log(f/total);
			}
			weights[t] = (float)(1.0 + entropy / Math.log(documents.size()));
			matrix[t] = new double[frequency.length];
			for (int d=0;d<frequency.length;d++)
				matrix[t][d] = weights[t] * Math.log(1.0 + frequency[d]);
		}

		// Dimensions not kept hold coordinate 0 and singular value 1
		SingularValueDecomposition svd = new SingularValueDecomposition(new Array2DRowRealMatrix(matrix, false));
		RealMatrix u = svd.getU();
		double[] sigma = svd.getSingularValues();
		int kept = Math.min(svd.getRank(), DIMENSIONS_KEPT);
		float[] singularValues = new float[DIMENSIONS];
		Arrays.fill(singularValues, 1.0f);
		for (int i=0;i<kept;i++)
			singularValues[i] = (float)sigma[i];

		// Table WORDS: id, word, weight and the coordinates in columns 4 to 303
		HashMap<String, Long> index = new HashMap<String, Long>();
		String url = "jdbc:h2:"+new File(directory, "database").getAbsolutePath();
		try (Connection con = new org.h2.Driver().connect(url, new Properties()))
		{
			StringBuilder columns = new StringBuilder();
			StringBuilder parameters = new StringBuilder();
			for (int i=0;i<DIMENSIONS;i++)
			{
				columns.append(", D").append(i).append(" REAL");
				parameters.append(", ?");
			}
			con.createStatement().execute("DROP TABLE IF EXISTS WORDS");
			con.createStatement().execute("CREATE TABLE WORDS (WORDID BIGINT PRIMARY KEY, WORD VARCHAR(255), WEIGHT REAL"+columns+")");
			PreparedStatement insert = con.prepareStatement("INSERT INTO WORDS VALUES (?, ?, ?"+parameters+")");
			for (int t=0;t<terms.length;t++)
			{
				insert.setLong(1, t);
				insert.setString(2, terms[t]);
				insert.setFloat(3, weights[t]);
				for (int i=0;i<DIMENSIONS;i++)
					insert.setFloat(4+i, i<kept ? (float)u.getEntry(t, i) : 0.0f);
				insert.executeUpdate();
				index.put(terms[t], (long)t);
			}
		}
		serialize(new File(directory, "index.dat"), index);
		serialize(new File(directory, "stopwords.dat"), stopWords);
		serialize(new File(directory, "singularValues.dat"), singularValues);
	}

	private static void serialize(File file, Object object) throws IOException
	{
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file)))
		{
			oos.writeObject(object);
		}
	}
}
