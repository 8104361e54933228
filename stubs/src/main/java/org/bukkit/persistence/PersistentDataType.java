/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.persistence;

/** In the stand-in a type only turns a stored value back into its own kind. */
public interface PersistentDataType<P, C> {
    C fromPrimitive(Object stored);

    PersistentDataType<String, String> STRING = String::valueOf;
    PersistentDataType<Byte, Byte> BYTE = stored -> ((Number) stored).byteValue();
}
