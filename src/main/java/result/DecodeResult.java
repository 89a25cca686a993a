/*
 * Immutable pair of a success flag and a value, as DataStore.decode returns it.
 */
package result;

public class DecodeResult {
    private final boolean success;
    private final Object value;

    public DecodeResult(boolean success, Object value) {
        this.success = success;
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getValue() {
        return value;
    }
}
