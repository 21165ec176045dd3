package de.valmevel.lsa;

/**
 * Class for storing semantic vectors
 *
 */
public class SemanticVector {
	private float weight = 0.0f;
	
	/**
	 * The coordinate of the vector in the 300-th dimensional space. Is 0 for components which are not occupied
	 */
	private float[] coordinate = new float[300];
	
	/**
	 * The word which is represented by the vector
	 */
	private String word = "";
	/**
	 * Raised by incrementNumberOfWords; VectorStore counts every indexed token here, repeats
	 * included.
	 */
	private int numberOfWords = 0;
	
	/**
	 * Creates a weighted semantic vector
	 * @param word
	 * @param weight
	 * @param coordinate
	 */
	public SemanticVector(String word, float weight, float[] coordinate)
	{
		// Stores the given array reference, so addCoordinate and setCoordinate(float, int) also
		// change the caller's array.
		this.coordinate = coordinate;
		this.word = word;
		this.weight = weight;
	}
	
	public SemanticVector(String word)
	{
		// The field initializer already gives a zeroed 300-element array; this loop only zeroes it
		// again.
		for (int i=0;i<coordinate.length;i++)
		{
			coordinate[i] = 0.0f;
		}
		this.word = word;
	}
	
	public float[] getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(float[] coordinate) {
		this.coordinate = coordinate;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	
	/**
	 * dimension must lie in 0..length-1.
	 */
	public float getCoordinate(int dimension)
	{
		return coordinate[dimension];
	}
	
	public void setCoordinate(float coordinate, int dimension)
	{
		this.coordinate[dimension] = coordinate;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getWeight() {
		return weight;
	}

	public void setNumberOfWords(int numberOfWords) {
		this.numberOfWords = numberOfWords;
	}

	public int getNumberOfWords() {
		return numberOfWords;
	}
	
	
	public void incrementNumberOfWords()
	{
		numberOfWords++;
	}
	
	public void addCoordinate(int index, float data)
	{
		coordinate[index]+=data;
	}
	
	/**
	 * Returns the length of the vector in the semantic space
	 * @return The length
	 */
	public float getVectorLength()
	{
		double length = 0.0;
		for (int i=0;i<this.getCoordinate().length;i++)
		{
			length+=(this.getCoordinate(i)*this.getCoordinate(i));
		}
		return (float)Math.sqrt(length);
	}
}
