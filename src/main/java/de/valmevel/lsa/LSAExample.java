package de.valmevel.lsa;

/**
 * Sample class 
 *
 */
public class LSAExample {
	/**
	 * Sets the Path to the database and
	 * calculates the semantic similarity of
	 * two sentences
	 */
	public LSAExample()
	{
		// Set path to the lsa database
		VectorStore.setPath(System.getProperty("lsa.database", "c:/programs/context/database"));
		
		// Load the database
		VectorStore.getInstance();
		
		// Calculate the semantic vectors for the two sentences 
		SemanticVector vector1 = LSATools.getVector("Elefanten sind S\u00e4ugetiere, die in der afrikanischen Steppe und im indischen Dschungel leben.");
		// Both sentences go through the same weighted path, so the cosine compares vectors built
		// the same way.
		SemanticVector vector2 = LSATools.getVector("Ein Elefant ist ein Gro\u00dfs\u00e4uger aus der Savane Afrikas. Manche Arten leben im Urwald Indiens.");
		
		// Calculate the semantic similarity of the two sentences
		float cosine = LSATools.getCosine(vector1, vector2);
		
		System.out.println("The semantic similarity is: "+cosine);
	}

	/**
	 * Main method
	 * 
	 */
	public static void main(String[] args) {
		// The constructor does all the work; the created object is not kept.
		new LSAExample();
	}

}
