/*
 * A runtime exception that keeps an optional root cause in its own field and returns it from
 * getCause. It prints that cause's stack trace after its own only when Throwable has no getCause
 * method, which is checked once when the class loads.
 */
package com.ixridor.sdk.collections;

import java.io.PrintStream;
import java.io.PrintWriter;

public class FunctorException extends RuntimeException {
   private static final boolean JDK_SUPPORTS_NESTED = FunctorException.canCallGetCause();
   private final Throwable rootCause;

   public FunctorException() {
      this.rootCause = null;
   }

   public void printStackTrace() {
      this.printStackTrace(System.err);
   }

   public void printStackTrace(PrintStream out) {
      // Locks the stream so concurrent traces do not interleave, and flushes explicitly because
      // the writer is created without auto-flush.
      synchronized(out) {
         PrintWriter pw = new PrintWriter(out, false);
         this.printStackTrace(pw);
         pw.flush();
      }
   }

   private static boolean canCallGetCause() {
      try {
         Throwable.class.getDeclaredMethod("getCause");
         return true;
      } catch (NoSuchMethodException e) {
         return false;
      }
   }

   public FunctorException(String msg) {
      super(msg);
      this.rootCause = null;
   }

   public FunctorException(Throwable rootCause) {
      // The message is copied from the cause, or is null when there is no cause.
      super(rootCause == null?null:rootCause.getMessage());
      this.rootCause = rootCause;
   }

   public FunctorException(String msg, Throwable rootCause) {
      super(msg);
      this.rootCause = rootCause;
   }

   public void printStackTrace(PrintWriter out) {
      synchronized(out) {
         super.printStackTrace(out);
         // When getCause exists, super.printStackTrace already prints the cause through the
         // overridden getCause, so printing it here would duplicate it.
         if(this.rootCause != null && !JDK_SUPPORTS_NESTED) {
            out.print("Caused by: ");
            this.rootCause.printStackTrace(out);
         }

      }
   }

   public Throwable getCause() {
      return this.rootCause;
   }
}
