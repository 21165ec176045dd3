package de.valmevel.lsa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.h2.jdbc.JdbcSQLException;

public class VectorStore {
	private  Connection con;
	private PreparedStatement getWord;
	private PreparedStatement getWordID;
	private static VectorStore connector = null;

	private static String userDir = "database";

	private static ArrayList<String> stopWords = new ArrayList<String> (1020);
	private static float[] singularValues = new float[300];
	private static HashMap<String, Long> index = new HashMap<String, Long>();

	private VectorStore()
	{
		try
		{
			System.out.print("Initializing database ...");
			Class.forName("org.h2.Driver").newInstance();
			// ACCESS_MODE_DATA=r opens H2 read-only. userDir is read here, so setPath only takes
			// effect before the first getInstance or after disconnect.
			String url = "jdbc:h2:"+userDir+File.separator+"database;ACCESS_MODE_DATA=r";
			con = DriverManager.getConnection(url); 
			getWord = con.prepareStatement("SELECT * FROM WORDS WHERE WORD = ?");
			getWordID = con.prepareStatement("SELECT * FROM WORDS WHERE WORDID = ?");
			System.out.print(" deserializing indexes ...");
			// A missing or unreadable .dat file is only printed to stderr. The static field then
			// keeps its previous value.
			deserializeIndex();
			deserializeStopwords();
			deserializeSingularValues();
			System.out.println(" done!");

		} catch (JdbcSQLException e) {
			// JdbcSQLException must be caught before SQLException because it is a subclass; the
			// other order does not compile.
			System.err.println("An error occured opening the database. The database is probably already in use. Error code: "+e.getMessage());
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (InstantiationException e) {
			System.err.println("An error occured opening the database. Error code: "+e.getMessage());
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			System.err.println("An error occured opening the database. Error code: "+e.getMessage());
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			System.err.println("An error occured opening the database. Error code: "+e.getMessage());
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (SQLException e) {
			System.err.println("An error occured opening the database. Error code: "+e.getMessage());
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns an instance of the connector for loading the term document matrix. The first call to this method
	 * initializes the database, whereas every further call will return the initialized connector. If you want to 
	 * re-initialize the object (e.g. after permanently closing it or after initializing it with the wrong configuration),
	 * use <code>VectorStore.disconnect()</code> before using this method. Then you can reconfigure the object by calling
	 * <code>VectorStore.setPath()</code> and initialize it using <code>VectorStore.getInstance()</code>
	 * @return An instance of the connector
	 * @throws IllegalStateException if the database cannot be opened; no connector is kept then
	 * @see de.valmevel.lsa.VectorStore#disconnect()
	 * @see de.valmevel.lsa.VectorStore#setPath(String)
	 */
	public static VectorStore getInstance()
	{
		// A failed construction throws IllegalStateException and leaves connector null, so the
		// next call tries again.
		if (connector==null)
			connector = new VectorStore();
		return connector;
	}

	/** 
	 * This method sets the path to the database directory and warns through standard error
	 * if no database file exists there. The path is only used when the connector is initialized,
	 * so to reset the whole database, use <code>VectorStore.disconnect()</code> before.
	 * @param directory
	 * @see de.valmevel.lsa.VectorStore#disconnect()
	 */
	public static void setPath(String directory)
	{
		userDir = directory;
		// Only warns; the path is stored even if the file is missing.
		if (!new File (userDir+File.separator+"database.h2.db").exists()) System.err.println("The database file does not exist under the specified path.");
	}

	/**
	 * Returns the word data for a keyword searching in the hash map.
	 * Attention: Loading several words with one <code>PreparedStatement</code> at the same time
	 * may lead to undetermined behaviour!
	 * @param word The word which will be returned
	 * @return The word info (frequencies)
	 */
	public SemanticVector getWord(String word)
	{
		Long found = index.get(word);
		// Words missing from the index are treated like an invalid id
		long id = found == null ? -1 : found;
		// -1 marks a word absent from the index; no query is run and null is returned.
		if (id == -1) return null;
		return getWord(id, word);
	}	
	private SemanticVector getWord(long wordid, String word)
	{
		float[] coordinate = new float[300];
		float weight = 0.0f;
		ResultSet rs;
		try
		{
			getWordID.setLong(1, wordid);
			// The result of rs.next() is not checked. If no row exists, getFloat throws and the
			// catch returns null.
			rs = getWordID.executeQuery();			
			rs.next();
			// Column 3 holds the weight and columns 4..303 the 300 coordinates; for example i=299
			// reads column 303.
			weight = rs.getFloat(3);
			for (int i=0;i<300;i++)
				coordinate[i] = rs.getFloat(4+i);
			return new SemanticVector(word, weight, coordinate);
		}
		catch (Exception e)
		{
			System.out.println(wordid+" "+word);
			e.printStackTrace();
			return null;
		}

	}


	/**
	 * Disconnects the database and closes all connections.
	 */
	public void disconnect()
	{
		try {
			getWord.close();
			getWordID.close();
			con.close();
			// connector is reset only if all three closes succeed; otherwise the old instance
			// stays cached.
			connector = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks, if the connection is already closed
	 * @return <code>true</code> if the connection is open, <code>false</code> if it is closed
	 */
	public boolean isConnected()
	{
		try {
			return !con.isClosed();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void deserializeIndex()
	{
		InputStream fis = null;
		try
		{
			fis = new FileInputStream (userDir+File.separator+"index.dat");
			ObjectInputStream ois = new ObjectInputStream (fis);
			index = (HashMap<String, Long>)ois.readObject();
		} catch (IOException e)
		{
			System.err.println(e);
		} catch (ClassNotFoundException e1)
		{
			System.err.println(e1);
		}
		finally
		{
			try {
				// fis is null if opening the file failed; the NullPointerException is swallowed
				// here.
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	private void deserializeStopwords()
	{
		InputStream fis = null;
		try
		{
			fis = new FileInputStream (userDir+File.separator+"stopwords.dat");
			ObjectInputStream ois = new ObjectInputStream (fis);
			stopWords = (ArrayList<String>)ois.readObject();
		} catch (IOException e)
		{
			System.err.println(e);
		} catch (ClassNotFoundException e1)
		{
			System.err.println(e1);
		}
		finally
		{
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	private void deserializeSingularValues()
	{
		InputStream fis = null;
		try
		{
			fis = new FileInputStream (userDir+File.separator+"singularValues.dat");
			ObjectInputStream ois = new ObjectInputStream (fis);
			singularValues = (float[])ois.readObject();
		} catch (IOException e)
		{
			System.err.println(e);
		} catch (ClassNotFoundException e1)
		{
			System.err.println(e1);
		}
		finally
		{
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}



	public SemanticVector getWeightedSemanticVector(String text)
	{
		SemanticVector vector = new SemanticVector(text);
		// Each run of characters outside the listed letters becomes one space before lowercasing
		// and splitting. "Hallo, Welt!" gives ["hallo", "welt"]. A leading non-letter gives an
		// empty first token.
		String[] data = text.replaceAll("[^a-zA-ZäÄöÖüÜßÀÁÂÃÅÆÇÈÉÊÌÍÎÏÐÑÒÓÔÕÙÚÛÝÞàáâãåæçèéêëìíîïðñòóôõùúûýþÿ]+", " ").toLowerCase().split(" ");
		Hashtable<String, Integer> wordMap = new Hashtable<String, Integer>();
		ArrayList<SemanticVector> wordVector = new ArrayList<SemanticVector>();
		for (int i=0;i<data.length;i++)
		{
			if (data [i].length()>0)
			{
				try
				{
					Long id = index.get(data[i]);
					// Tokens missing from the index are skipped and do not count toward
					// numberOfWords.
					if (id != null && id > -1)
					{
						vector.incrementNumberOfWords();
						Integer number = wordMap.get(data[i]);
						if (number == null)
						{
							number = new Integer(1);
							// Each distinct word is fetched once; repeats only raise its count.
							wordVector.add(getWord(id, data[i]));
						}
						else
							number = new Integer(number.intValue()+1);
						wordMap.put(data[i], number);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Calculate wide context weight
		for (int i=0;i<wordVector.size();i++)
		{
			// Weight = (count / indexed tokens)^0.125 × stored word weight. A word seen 2 times
			// among 8 tokens gets 0.25^0.125 ≈ 0.841 times its weight.
			float powN_Weight = (float)Math.pow((float)wordMap.get(wordVector.get(i).getWord()).intValue()/vector.getNumberOfWords(), 0.125);
			powN_Weight = powN_Weight*wordVector.get(i).getWeight();
			for (int j=0;j<300;j++)
			{
				vector.addCoordinate(j, powN_Weight * wordVector.get(i).getCoordinate(j));
			}
		}

		// Calculate inverse singular frequencies
		float[] coordinates = vector.getCoordinate();
		for (int i=0;i<coordinates.length;i++)
		{
			// coordinates is the vector's own array, so this division already updates it. A text
			// with no indexed words stays all zeros.
			coordinates[i] = coordinates[i] / singularValues[i];
		}
		vector.setCoordinate(coordinates);
		return vector;		
	}

	public SemanticVector getUnweightedSemanticVector(String text)
	{
		SemanticVector vector = new SemanticVector(text);
		String[] data = text.replaceAll("[^a-zA-ZäÄöÖüÜßÀÁÂÃÅÆÇÈÉÊÌÍÎÏÐÑÒÓÔÕÙÚÛÝÞàáâãåæçèéêëìíîïðñòóôõùúûýþÿ]+", " ").toLowerCase().split(" ");
		Hashtable<String, Integer> wordMap = new Hashtable<String, Integer>();
		ArrayList<SemanticVector> wordVector = new ArrayList<SemanticVector>();
		for (int i=0;i<data.length;i++)
		{
			if (data [i].length()>0)
			{
				try
				{
					Long id = index.get(data[i]);
					if (id != null && id > -1)
					{
						vector.incrementNumberOfWords();
						Integer number = wordMap.get(data[i]);
						if (number == null)
						{
							number = new Integer(1);
							wordVector.add(getWord(id, data[i]));
						}
						else
							number = new Integer(number.intValue()+1);
						wordMap.put(data[i], number);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Produce Vector sum
		for (int i=0;i<wordVector.size();i++)
		{
			for (int j=0;j<300;j++)
			{
				// Each distinct word is added once, ignoring its repetitions and stored weight.
				vector.addCoordinate(j, wordVector.get(i).getCoordinate(j));
			}
		}

		// Calculate inverse singular frequencies
		float[] coordinates = vector.getCoordinate();
		for (int i=0;i<coordinates.length;i++)
		{
			coordinates[i] = coordinates[i] / singularValues[i];
		}
		vector.setCoordinate(coordinates);
		return vector;		
	}

	public String[] getMissingWords(String text)
	{
		String[] data = text.replaceAll("[^a-zA-ZäÄöÖüÜßÀÁÂÃÅÆÇÈÉÊÌÍÎÏÐÑÒÓÔÕÙÚÛÝÞàáâãåæçèéêëìíîïðñòóôõùúûýþÿ]+", " ").toLowerCase().split(" ");
		ArrayList<String> wordList = new ArrayList<String>();
		
		for (int i=0;i<data.length;i++)
		{	
			// Stop words count as known, so they never appear as missing. An empty leading token
			// is not filtered here.
			if (!exists(data[i])&& !wordList.contains(data[i]))
				wordList.add(data[i]);
		}

		// Words keep their order of first occurrence; the contains check drops duplicates.
		String[] words = new String[wordList.size()];
		for (int i=0;i<words.length;i++)
			words[i] = wordList.get(i);
		return words;
		
	}
	
	public String[] getKnownWords(String text)
	{
		String[] data = text.replaceAll("[^a-zA-ZäÄöÖüÜßÀÁÂÃÅÆÇÈÉÊÌÍÎÏÐÑÒÓÔÕÙÚÛÝÞàáâãåæçèéêëìíîïðñòóôõùúûýþÿ]+", " ").toLowerCase().split(" ");
		ArrayList<String> wordList = new ArrayList<String>();
		
		for (int i=0;i<data.length;i++)
		{	
			if (exists(data[i]) && !wordList.contains(data[i]))
				wordList.add(data[i]);
		}

		String[] words = new String[wordList.size()];
		for (int i=0;i<words.length;i++)
			words[i] = wordList.get(i);
		return words;
		
	}
	
	public boolean exists(String word)
	{
		// Known means present in the vector index or in the stop-word list.
		if (!(index.containsKey(word) || stopWords.contains(word))) return false;
		return true;
	}
	
	public ArrayList<String> getMissingWordsList(String text)
	{
		String[] data = text.replaceAll("[^a-zA-ZäÄöÖüÜßÀÁÂÃÅÆÇÈÉÊÌÍÎÏÐÑÒÓÔÕÙÚÛÝÞàáâãåæçèéêëìíîïðñòóôõùúûýþÿ]+", " ").toLowerCase().split(" ");
		ArrayList<String> wordList = new ArrayList<String>();
		
		for (int i=0;i<data.length;i++)
		{	
			if (!exists(data[i])&& !wordList.contains(data[i]))
				wordList.add(data[i]);
		}

		return wordList;
	}	
}
