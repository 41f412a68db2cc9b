package ishell;

import ishell.util.Logging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.TreeSet;

import lombok.SneakyThrows;

import org.apache.log4j.Category;

/**
 * The image is held as PacketStream chunks in a TreeSet. Each chunk holds up to 64 packets of up
 * to 64 bytes, 4096 bytes at most.
 */
public class OtapImage {
  private static Category logger = Logging.get(OtapImage.class);

  static private int chunkSize = 64;
  static private int bufferSize = 64;
  private TreeSet chunks = new TreeSet();
  private int revision = 0;

  public OtapImage(File file) throws FileNotFoundException {
    this(new FileInputStream(file));
    logger.
    info("Loaded OTAP bin file: " + file);
  }

  private OtapImage(InputStream in) {
    // The revision is set here, not read from the stream.
    revision = 235;
    readChunks(in);
  }

  /**
   *  Read the image into chunks, each holding at most chunkSize
   *  packets of up to bufferSize bytes
   */
  @SneakyThrows
  private void readChunks(InputStream is) {
    logger.debug("Loading sofware revision " + revision);

    BufferedInputStream bis = new BufferedInputStream(is);
    byte[] buffer = new byte[bufferSize];
    int numRead = 0;
    int offset = 0;

    // First chunk has priority 0
    PacketStream versionSet = new PacketStream(0);
    chunks.clear();
    chunks.add(versionSet);

    // read may return fewer than bufferSize bytes, so packet lengths vary and offset advances by
    // the actual count.
    while((numRead = bis.read(buffer, 0, bufferSize)) > 0) {
      // Push new set when full
      if(versionSet.count() >= chunkSize) {
        // Priorities run consecutively from 0, so findChunk(n) finds the n-th chunk.
        versionSet = new PacketStream(versionSet.getPriority()+1);
        chunks.add(versionSet);
      }
      // Add packet holding the bytes read
      ChunkPacket sp = new ChunkPacket(offset, buffer, 0, numRead);
      versionSet.addPacket(sp);
      // Forward pointer
      offset += numRead;
    }
    bis.close();

    logger.info("Done, got " + chunks.size() + " chunks.");
  }

  /**
   *  Find chunk by priority
   */
  public final PacketStream findChunk(int n) {
    for(Iterator i = chunks.iterator(); i.hasNext();) {
      PacketStream ch = (PacketStream)i.next();
      if(ch.getPriority() == n) {
        return ch;
      }
    }
    return null;
  }

  /**
   *    Sum of the counts of all chunks
   */
  public final int getTotalBytes() {
    int sum = 0;
    for(Iterator i = chunks.iterator(); i.hasNext();) {
      PacketStream chunk = (PacketStream)i.next();
      sum+=chunk.count();
    }
    return sum;
  }

    /**
     *   Sum of the counts of the chunks with priorities first to last
     */
    public final int countBytes(int first, int last) {
    int sum = 0;
    // A reversed range gives 0, and priorities without a chunk add nothing. Each findChunk call is
    // a linear scan.
    if(first > last)
      return 0;
    for(int n=first; n <= last; n++) {
      PacketStream chunk = findChunk(n);
      if(chunk != null) 
        sum+=chunk.count();
    }
    return sum;
  }

  public final int getChunkCount() {
    return chunks.size();
  }

  public final int getRevision() {
    return revision;
  }
}
