/*
 * The view only creates an OpenGL ES 2 context and hands drawing to ParticleRenderer, whose
 * callbacks run on the GL thread. The renderer fixes each particle's start, speed and sway phase
 * once and compiles the shaders in onSurfaceCreated. It sizes the points in onSurfaceChanged, and
 * each onDrawFrame computes every position from the elapsed time alone, so no particle state is
 * stepped between frames.
 */
package com.brisavan.tuneframe;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The moving neon background of the audio-to-video screen: a few dozen glowing points that drift
 * upwards and sway, drawn with OpenGL ES 2. The activity forwards onResume and onPause.
 */
public class NeonGLSurfaceView extends GLSurfaceView {

    public NeonGLSurfaceView(Context context) {
        this(context, null);
    }

    public NeonGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version has to be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        setRenderer(new ParticleRenderer());
    }

    private static class ParticleRenderer implements Renderer {
        private static final int PARTICLE_COUNT = 48;

        private static final String VERTEX_SHADER =
                "attribute vec2 aPosition;\n"
                        + "attribute vec4 aColor;\n"
                        + "uniform float uPointSize;\n"
                        + "varying vec4 vColor;\n"
                        + "void main() {\n"
                        + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "  gl_PointSize = uPointSize;\n"
                        + "  vColor = aColor;\n"
                        + "}\n";

        // Each point fades out from its centre, which gives the glow.
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                        + "varying vec4 vColor;\n"
                        + "void main() {\n"
                        + "  float d = length(gl_PointCoord - vec2(0.5));\n"
                        + "  float glow = smoothstep(0.5, 0.0, d);\n"
                        + "  gl_FragColor = vec4(vColor.rgb, vColor.a * glow);\n"
                        + "}\n";

        // The app's pink, blue and violet.
        private static final float[][] COLORS = {
                {1.0f, 0.18f, 0.58f, 0.9f},
                {0.18f, 0.61f, 1.0f, 0.9f},
                {0.56f, 0.27f, 0.98f, 0.9f}
        };

        private final float[] baseX = new float[PARTICLE_COUNT];
        private final float[] baseY = new float[PARTICLE_COUNT];
        private final float[] speed = new float[PARTICLE_COUNT];
        private final float[] phase = new float[PARTICLE_COUNT];
        private final float[] positions = new float[PARTICLE_COUNT * 2];
        private final FloatBuffer positionBuffer;
        private final FloatBuffer colorBuffer;
        private final long startTime = SystemClock.uptimeMillis();

        private int program;
        private int positionHandle;
        private int colorHandle;
        private int pointSizeHandle;
        private float pointSize = 24f;

        ParticleRenderer() {
            // A fixed seed gives the same particle layout on every run.
            Random random = new Random(7);
            float[] colors = new float[PARTICLE_COUNT * 4];
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                baseX[i] = random.nextFloat() * 2f - 1f;
                baseY[i] = random.nextFloat() * 2f - 1f;
                // Speeds between 0.05 and 0.15 units per second; the screen is 2 units tall, so
                // one full climb takes between about 13 and 40 seconds.
                speed[i] = 0.05f + random.nextFloat() * 0.1f;
                phase[i] = random.nextFloat() * 6.28f;
                // Colours repeat in order: particles 0, 1 and 2 get the three entries, and
                // particle 3 starts over with the first.
                System.arraycopy(COLORS[i % COLORS.length], 0, colors, i * 4, 4);
            }
            // Direct, native-order buffers of 4 bytes per float, because glVertexAttribPointer
            // reads client memory outside the Java heap.
            positionBuffer = ByteBuffer.allocateDirect(positions.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            colorBuffer = ByteBuffer.allocateDirect(colors.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Colours never change, so they are written once and rewound to position 0 for every
            // draw.
            colorBuffer.put(colors).position(0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.07f, 0.06f, 0.11f, 1f);
            program = ParticleShaderUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            // With a program of 0 the handles stay unset; onDrawFrame checks the same value and
            // then only clears.
            if (program == 0) {
                return;
            }
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            colorHandle = GLES20.glGetAttribLocation(program, "aColor");
            pointSizeHandle = GLES20.glGetUniformLocation(program, "uPointSize");
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // Point size follows the shorter side with a floor of 8 pixels: a 1080-pixel side
            // gives 36, while a 200-pixel side gives 6.7 and is raised to 8.
            pointSize = Math.max(8f, Math.min(width, height) / 30f);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (program == 0) {
                return;
            }
            float t = (SystemClock.uptimeMillis() - startTime) / 1000f;
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                // Sideways sway of 0.08 around the base x, offset for each particle by its phase.
                positions[i * 2] = baseX[i] + 0.08f * (float) Math.sin(t + phase[i]);
                // Upward drift, wrapped back to the bottom edge.
                float y = baseY[i] + 1f + t * speed[i];
                // baseY + 1 is at least 0, subtracting 2·floor(y/2) keeps it in 0 to 2, and the
                // final minus 1 maps it back to -1 to 1. For example, baseY 0.5, speed 0.1 and t
                // 10 give y 2.5, which becomes 0.5 and is drawn at -0.5.
                positions[i * 2 + 1] = y - 2f * (float) Math.floor(y / 2f) - 1f;
            }
            // Rewound after put so GL reads from the first pair.
            positionBuffer.put(positions).position(0);

            GLES20.glUseProgram(program);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Additive blending: overlapping glows add up and brighten instead of covering each
            // other.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            GLES20.glUniform1f(pointSizeHandle, pointSize);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(colorHandle);
            GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, PARTICLE_COUNT);
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(colorHandle);
        }
    }
}
