package de.valmevel.lsa;

/**
 * This class contains methods to calculate various
 * metrics based on latent semantic analysis
 *
 */
public class LSATools {
	
	/**
	 * Returns the cosine similarity between two strings using latent semantic analysis
	 * @param source The first string
	 * @param target The second string
	 * @return The cosine similarity
	 */
	public static float getCosine(String source, String target)
	{
		// Both strings use the weighted vector, as in getVector.
		return cosine (VectorStore.getInstance().getWeightedSemanticVector(source).getCoordinate(), VectorStore.getInstance().getWeightedSemanticVector(target).getCoordinate());
	}
	
	/**
	 * Returns the cosine similarity between two semantic vectors
	 * @param vector1 The first vector
	 * @param vector2 The second vector
	 * @return The cosine similarity
	 */
	public static float getCosine(SemanticVector vector1, SemanticVector vector2)
	{
		return cosine (vector1.getCoordinate(), vector2.getCoordinate());
	}
	
	/**
	 * Returns a number of semantic vectors for an array of strings.
	 * All vectors will be derived from the dimension space loaded
	 * by <code>VectorStore.getInstance()</code>.
	 * 
	 * The vectors will be weighted to account for the content
	 * 
	 * @see de.valmevel.lsa.VectorStore#getInstance()
	 * @param texts The array of strings for which semantic vectors should be derived
	 * @return The array with the vectors for the strings
	 */
	public static SemanticVector[] getVectors(String[] texts)
	{
		// An empty input array gives an empty result. The first element may trigger opening the
		// database through getInstance.
		SemanticVector[] vector = new SemanticVector[texts.length];
		for (int i=0;i<texts.length;i++)
		{
			vector[i] = VectorStore.getInstance().getWeightedSemanticVector(texts[i]);
		}
		return vector;
	}	

	/**
	 * Returns a semantic vector for a strings.
	 * The vector will be derived from the dimension space loaded
	 * by <code>VectorStore.getInstance()</code>.
	 * 
	 * The vectors will be weighted to account for the content
	 * 
	 * @see de.valmevel.lsa.VectorStore#getInstance()
	 * @param text The strings for which the vector should be derived
	 * @return  the vector for the string
	 */
	public static SemanticVector getVector(String text)
	{
		return VectorStore.getInstance().getWeightedSemanticVector(text);
	}	
	
	/**
	 * Calculates the cosine similarity between two semantic vectors
	 * @param x The first vector
	 * @param y The second vector
	 * @return The cosine similarity
	 */
	public static float cosine(float[] x, float[] y)
	{
		float cosine = 0.0f;
		double nummerator = 0.0;
		double denominator1 = 0.0;
		double denominator2 = 0.0;

		// Only x.length components are read, so y must be at least as long as x or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i=0;i<x.length;i++)
		{
			nummerator = nummerator + x[i]*y[i];
			denominator1 = denominator1 + x[i]*x[i];
			denominator2 = denominator2 + y[i]*y[i];
		}
		// If either text has no indexed words its vector is all zeros, the denominator is 0 and
		// the result is NaN, which the clamps below do not change.
		cosine = (float)(nummerator / (Math.sqrt(denominator1)*Math.sqrt(denominator2)));
		// Float products can push the ratio slightly past ±1; clamping keeps the result in [-1,
		// 1].
		if (cosine > 1) return 1;
		if (cosine < -1) return -1;
		return cosine;
	}
	
	/**
	 * Returns the distance between two semantic vectors
	 * @param vector1 The first vector
	 * @param vector2 The second vector
	 * @return The geometric distance between the two vectors in the semantic space
	 */
	public static float getDistance(SemanticVector vector1, SemanticVector vector2)
	{
		double length = 0.0;
		// Iterates over vector1's length; vector2 needs at least that many components.
		for (int i=0;i<vector1.getCoordinate().length;i++)
		{
			length+=((vector1.getCoordinate(i)-vector2.getCoordinate(i))*(vector1.getCoordinate(i)-vector2.getCoordinate(i)));
		}
		return (float)Math.sqrt(length);
	}
	
	/**
	 * Returns the distance between two strings
	 * @param source The first string
	 * @param target The second string
	 * @return The geometric distance between the two strings in the semantic space
	 */
	public static float getDistance(String source, String target)
	{
		return getDistance (VectorStore.getInstance().getWeightedSemanticVector(source), VectorStore.getInstance().getWeightedSemanticVector(target));
	}
	
}
