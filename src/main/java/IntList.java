/**
 * Keeps ints in insertion order in an array of 1024 slots that, when full, is copied into one 128
 * slots longer; `clear` only resets the count.
 */
final class IntList {

  private int size;
  private int growth;
  private int items[];

  public final void clear() {
    size = 0;
  }

  public IntList() {
    size = 0;
    growth = 128;
    items = new int[1024];
  }

  public final void add(int value) {
    int capacity = items.length;
    if (size >= capacity) {
      int currentItems[] = items;
      items = new int[capacity + growth];
      for (int index = 0; index < size; index++)
        items[index] = currentItems[index];

    }
    items[size] = value;
    size++;
  }

  public final int get(int index) {
    return items[index];
  }
}
