package app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

/**
 * Factory for small immutable collections; small sizes are backed by ArrayMap and ArraySet,
 * larger ones by HashMap and HashSet.
 */
public final class CollectionFactory {
  // List methods.

  @Deprecated
  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  @Deprecated
  public static <T> List<T> singletonList(T e1) {
    return Collections.singletonList(e1);
  }

  @Deprecated
  public static <T> List<T> listOf(T... e) {
    // Zero and one elements use the shared Collections forms instead of wrapping an array.
    switch (e.length) {
      case 0:
        return emptyList();
      case 1:
        return singletonList(e[0]);
      default:
        // Arrays.asList wraps the caller's array, so later changes to that array show through the
        // returned list.
        return Collections.unmodifiableList(Arrays.asList(e));
    }
  }

  // Map methods.

  /**
   * Creates a new immutable {@link Map} with {@code 3} mappings.
   *
   * @param k1 the key for the 1st mapping in the map.
   * @param v1 the value for the 1st mapping in the map.
   * @param k2 the key for the 2nd mapping in the map.
   * @param v2 the value for the 2nd mapping in the map.
   * @param k3 the key for the 3rd mapping in the map.
   * @param v3 the value for the 3rd mapping in the map.
   * @return an immutable {@code Map} containing the given entries.
   */
  public static <K, V> Map<K, V> mapOf(K k1, V v1, K k2, V v2, K k3, V v3) {
    // Duplicate keys are not rejected; a later key overwrites an earlier value, leaving fewer than
    // three mappings.
    Map<K, V> map = createMap(3, false);
    map.put(k1, v1);
    map.put(k2, v2);
    map.put(k3, v3);
    return Collections.unmodifiableMap(map);
  }

  /**
   * Creates a Map from the given key and value arrays.
   *
   * @return an immutable {@code Map} with size equal to the key and value arrays.
   * @throws IllegalArgumentException if the arrays differ in length
   */
  public static <K, V> Map<K, V> mapFromArrays(K[] keys, V[] values) {
    int keyLength = keys.length;
    int valueLength = values.length;
    // Lengths are checked before any mapping is made, so a mismatch never yields a partial map.
    if (keyLength != valueLength) {
      throw new IllegalArgumentException(
          "Key and values array lengths not equal: "
              + keyLength
              + " != "
              + valueLength);
    }

    switch (keyLength) {
      case 0:
        return Collections.emptyMap();
      case 1:
        return Collections.singletonMap(keys[0], values[0]);
      default:
        Map<K, V> map = createMap(keyLength, false);
        // Repeated keys keep the last value, so the size may be below the array length.
        for (int i = 0; i < keys.length; ++i) {
          map.put(keys[i], values[i]);
        }
        return Collections.unmodifiableMap(map);
    }
  }

  // Set methods.

  /**
   * Creates a new immutable {@link Set} with the given three elements.
   *
   * @return an immutable {@code Set} containing the given elements.
   */
  @Deprecated
  public static <T> Set<T> setOfThree(T e1, T e2, T e3) {
    // Duplicate elements collapse, so the set may hold fewer than three items.
    Set<T> set = createSet(3, false);
    set.add(e1);
    set.add(e2);
    set.add(e3);
    return Collections.unmodifiableSet(set);
  }

  @Deprecated
  public static <T> Set<T> setOf(T... e) {
    switch (e.length) {
      case 0:
        return Collections.emptySet();
      case 1:
        return Collections.singleton(e[0]);
      // Sizes 2 and 4 are filled element by element, the same as the general case below.
      case 2: {
        Set<T> set = createSet(2, false);
        set.add(e[0]);
        set.add(e[1]);
        return Collections.unmodifiableSet(set);
      }
      case 3:
        return setOfThree(e[0], e[1], e[2]);
      case 4: {
        Set<T> set = createSet(4, false);
        set.add(e[0]);
        set.add(e[1]);
        set.add(e[2]);
        set.add(e[3]);
        return Collections.unmodifiableSet(set);
      }
      default:
        Set<T> set = createSet(e.length, false);
        Collections.addAll(set, e);
        return Collections.unmodifiableSet(set);
    }
  }

  /**
   * Returns an ArrayMap for up to 256 entries, otherwise a HashMap sized for the given capacity.
   */
  private static <K, V> Map<K, V> createMap(int capacity, boolean lowCapacity) {
    // Up to 256 entries an ArrayMap is used; lowCapacity is ignored here. A load factor of 1.0
    // lets the HashMap hold its capacity before resizing.
    if (capacity <= 256) {
      return new ArrayMap<>(capacity);
    } else {
      return new HashMap<>(capacity, 1.0f);
    }
  }

  /**
   * Returns an ArraySet for small capacities, otherwise a HashSet sized for the given capacity.
   */
  private static <T> Set<T> createSet(int capacity, boolean lowCapacity) {
    // With lowCapacity the ArraySet limit is 128 and the HashSet load factor is 0.75; otherwise
    // 256 and 1.0.
    float loadFactor = lowCapacity ? 0.75f : 1.0f;
    boolean canBeCached =
        capacity <= (lowCapacity ? 128 : 256);
    if (canBeCached) {
      return new ArraySet<>(capacity);
    } else {
      return new HashSet<>(capacity, loadFactor);
    }
  }
}
