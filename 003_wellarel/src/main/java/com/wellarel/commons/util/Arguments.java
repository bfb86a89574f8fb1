package com.wellarel.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Command-line arguments of the form name=value or a bare switch name; names ignore case.
 */
public class Arguments {
   private final Map<String, String> args = new HashMap<String, String>();

   public Arguments(String[] args) {
      for (String arg : args) {
         // Split at the first '=', so a value may hold '=': "a=b=c" gives name a, value "b=c".
         int i = arg.indexOf('=');
         // A bare switch maps to null, so hasArg is true but getArg returns null; a repeated name
         // keeps its last value.
         if (i < 0)
            this.args.put(arg.toLowerCase(), null);
         else
            this.args.put(arg.substring(0, i).toLowerCase(), arg.substring(i + 1));
      }
   }

   /** The value of name=value, or null. */
   public String getArg(String name) {
      return args.get(name.toLowerCase());
   }

   /** Whether the argument is given, as a switch or with a value. */
   public boolean hasArg(String name) {
      return args.containsKey(name.toLowerCase());
   }

   /** Whether the switch is given (a value of false turns it off). */
   public boolean getSwitch(String name) {
      // "flag" or "flag=yes" gives true; "flag=FALSE" gives false.
      return hasArg(name) && !"false".equalsIgnoreCase(getArg(name));
   }

   /** The enum constant named by the argument's value (any case), or def. */
   public <E extends Enum<E>> E getEnum(String name, E def) {
      String value = getArg(name);
      // def must not be null, as its class supplies the constants.
      if (value != null)
         for (E e : def.getDeclaringClass().getEnumConstants())
            if (e.name().equalsIgnoreCase(value))
               return e;
      return def;
   }
}
