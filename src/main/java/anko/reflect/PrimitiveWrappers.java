/*
 * Maps each primitive class, including void, to its wrapper class and offers reflective
 * construction; toWrapperClass reads the map that the static initializer fills once.
 */
package anko.reflect;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PrimitiveWrappers {

  public static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = new HashMap<>();

  static {
    PRIMITIVE_TO_WRAPPER.put(boolean.class, Boolean.class);
    PRIMITIVE_TO_WRAPPER.put(byte.class, Byte.class);
    PRIMITIVE_TO_WRAPPER.put(char.class, Character.class);
    PRIMITIVE_TO_WRAPPER.put(double.class, Double.class);
    PRIMITIVE_TO_WRAPPER.put(float.class, Float.class);
    PRIMITIVE_TO_WRAPPER.put(int.class, Integer.class);
    PRIMITIVE_TO_WRAPPER.put(long.class, Long.class);
    PRIMITIVE_TO_WRAPPER.put(short.class, Short.class);
    PRIMITIVE_TO_WRAPPER.put(void.class, Void.class);
  }

  public static <T> T newInstance(Constructor<T> constructor, Object[] parameters)
      throws Exception {
    // Exceptions from Constructor.newInstance, such as an InvocationTargetException wrapping the
    // constructor's own throw, propagate unchanged to the caller.
    return constructor.newInstance(parameters);
  }

  public static <T> Class<T> toWrapperClass(Class<T> clazz) {
    // Non-primitive classes, including arrays, pass through unchanged; for example, int.class
    // yields Integer.class and String.class yields String.class.
    return clazz.isPrimitive() ? (Class<T>) PRIMITIVE_TO_WRAPPER.get(clazz) : clazz;
  }
}
