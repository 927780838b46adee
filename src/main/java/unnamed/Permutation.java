/*
 * Holds a permutation with its inverse and grows it by random insertions. Existing entries keep
 * their relative order and shift up, while new values 0..insertions-1 fill random slots.
 */
package unnamed;

import java.util.Arrays;
import java.util.Random;

/**
 * A permutation with capacity for insertion.
 *
 */
public final class Permutation {

  public final int[] permutation;
  public final int[] inverse;
  public final Random random;

  public Permutation(int[] permutation, Random random) {
    this.permutation = permutation;
    this.random = random;
    inverse = new int[permutation.length];
    // Requires distinct entries in 0..length-1 for the inverse to be exact.
    for (int i = 0; i < permutation.length; i++) {
      inverse[permutation[i]] = i;
    }
  }

  public Permutation(Random random) {
    this(new int[0], random);
  }

  public Permutation() {
    this(new Random());
  }

  public final Permutation withInsertions (int insertions) {
    int[] insertAE = new int[insertions];  // Number of existing elements placed before each insertion.
    int[] siftUp = new int[insertions];  // Index of the new element in the random permutation
    for (int i = 0; i < insertions; i++) {
      insertAE[i] = random.nextInt(permutation.length + 1);
      // Inside-out shuffle: siftUp ends as a random ordering of 0..i.
      int i2 = random.nextInt(i + 1);
      siftUp[i] = siftUp[i2];
      siftUp[i2] = i;
    }
    Arrays.sort(insertAE);
    int[] permutation2 = new int[permutation.length + insertions];
    // Example: [1,0] with one insertion at gap 1 and siftUp [0] gives [2,0,1].
    for (int i = 0, nextIn = 0, nextExisting = 0; i < permutation.length + insertions; i++) {
      if (nextIn < insertions && nextExisting == insertAE[nextIn]) {
        // i is a hole.
        permutation2[i] = siftUp[nextIn++];
      } else {
        permutation2[i] = permutation[nextExisting++];
        if (permutation2[i] >= 0) {
          permutation2[i] += insertions;
        }
      }
    }
    // Seeded from this Random, so results repeat for a given seed.
    return new Permutation(permutation2, new Random(random.nextLong()));
  }
}
