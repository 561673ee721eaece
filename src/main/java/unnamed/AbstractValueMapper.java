package unnamed;

/**
 * Translates values to a mapped representation and stores mapped values back.
 */

public abstract class AbstractValueMapper {

	//Public Methods
    /**
     * Maps a copy of the original value.
     * A lower level function (see {@link #mapValue(Value)}) does the actual mapping.<br>
     * @param orig - the original value.
     * @return the mapped value.
     */
    public final Value convert(Value orig) {
    	
    	// orig is copied so mapValue may change or keep its argument without touching the caller's
    	// value; a null orig throws NullPointerException here.
    	return mapValue(orig.copy());
    }

    /**
     * Stores a copy of a mapped value to an original value.
     * A lower level function (see {@link #storeValue(Value, Value)}) does the actual work.<br>
     * 
     * @param from - the mapped value
     * @param to - the original value <br>
     */
    public final void copyTo(Value from, Value to) {
    	
    	// Only from is copied, so storeValue never aliases the caller's mapped value, while to is
    	// written in place.
    	storeValue(from.copy(), to);
    }

    /**
     * Processes a source value into a destination value with the given options.
     */
    public abstract void process (Value src, Value dst, MapOptions options);
	
	
	//Protected Methods
    /**
     * Creates the mapped value from an original value.
     * @param orig - the original value.
     * @return the mapped value.
     */
    protected abstract Value mapValue(Value orig);

    /**
     * Stores a mapped value to an original value.
     * @param from - the mapped value
     * @param to - the original value <br>
     */
    protected abstract void storeValue(Value from, Value to);
	
	

}
