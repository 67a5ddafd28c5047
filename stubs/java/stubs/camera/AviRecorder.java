/*
 * Stands in for the Wi-Fi camera SDK's own recorder (startAviVideoRecord/stopAviVideoRecord): records the
 * simulated camera's JPEG frames to an MJPEG AVI, and the first frame to <folder>/.Thumbs/<name>.jpg.
 */
package stubs.camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AviRecorder extends Thread {
    private final RandomAccessFile file;
    private final String path;
    private final int width, height;
    private final List<int[]> index = new ArrayList<>();
    private volatile boolean running = true;
    private long begin;

    public AviRecorder(String path, int width, int height) throws IOException {
        this.path = path;
        this.width = width;
        this.height = height;
        File f = new File(path);
        f.getParentFile().mkdirs();
        file = new RandomAccessFile(f, "rw");
        file.setLength(0);
        file.write(header(0, 0, 0));
    }

    @Override
    public void run() {
        begin = System.currentTimeMillis();
        try {
            while (running) {
                byte[] jpeg = SimulatedCamera.nextJpeg();
                if (index.isEmpty())
                    writeThumb(jpeg);
                index.add(new int[]{(int) file.getFilePointer() - 224 + 4, jpeg.length});
                file.write(le(0x63643030, jpeg.length)); // "00dc"
                file.write(jpeg);
                if ((jpeg.length & 1) != 0)
                    file.write(0);
            }
            long moviEnd = file.getFilePointer();
            ByteBuffer idx = ByteBuffer.allocate(8 + 16 * index.size()).order(ByteOrder.LITTLE_ENDIAN);
            idx.putInt(0x31786469).putInt(16 * index.size()); // "idx1"
            for (int[] e : index)
                idx.putInt(0x63643030).putInt(0x10).putInt(e[0]).putInt(e[1]);
            file.write(idx.array());
            int frames = index.size();
            long usPerFrame = frames == 0 ? 66666 : (System.currentTimeMillis() - begin) * 1000 / frames;
            file.seek(0);
            file.write(header(file.length(), frames, usPerFrame));
            file.seek(212);
            file.write(le(0x5453494c, (int) (moviEnd - 220))); // "LIST" movi size
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Stops recording and waits until the file is complete. */
    public void finish() {
        running = false;
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void writeThumb(byte[] jpeg) throws IOException {
        File f = new File(path);
        String name = f.getName();
        if (name.lastIndexOf('.') > 0)
            name = name.substring(0, name.lastIndexOf('.'));
        File thumb = new File(f.getParentFile(), ".Thumbs/" + name + ".jpg");
        thumb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(jpeg);
        }
    }

    private static byte[] le(int a, int b) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(a).putInt(b).array();
    }

    /** RIFF/hdrl/movi headers: 224 bytes up to the first frame chunk. */
    private byte[] header(long fileLength, int frames, long usPerFrame) {
        ByteBuffer b = ByteBuffer.allocate(224).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) Math.max(0, fileLength - 8)).put("AVI LIST".getBytes()).putInt(192)
                .put("hdrlavih".getBytes()).putInt(56);
        b.putInt((int) usPerFrame).putInt(0).putInt(0).putInt(0x10).putInt(frames).putInt(0).putInt(1)
                .putInt(width * height * 3).putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put("LIST".getBytes()).putInt(116).put("strlstrh".getBytes()).putInt(56);
        b.put("vidsMJPG".getBytes()).putInt(0).putInt(0).putInt(0).putInt((int) usPerFrame).putInt(1000000)
                .putInt(0).putInt(frames).putInt(width * height * 3).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        b.put("strf".getBytes()).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24).put("MJPG".getBytes()).putInt(width * height * 3).putInt(0).putInt(0)
                .putInt(0).putInt(0);
        b.put("LIST".getBytes()).putInt(4).put("movi".getBytes());
        return b.array();
    }
}
