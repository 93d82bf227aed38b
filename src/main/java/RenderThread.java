/**
 * Runs renderSlice once on its own thread for the slice index given at construction.
 */
final class RenderThread extends Thread {
   private int index;
   private Renderer worker;

   public RenderThread(int threadIndex, Renderer renderer) {
      index = threadIndex;
      worker = renderer;
   }

   public final void run() {
      worker.renderSlice(index);
   }
}
