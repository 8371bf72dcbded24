/*
 * Compiles GLSL vertex and fragment source into a linked OpenGL ES 2.0 program, logging the
 * driver's info log and returning 0 when compiling or linking fails. createProgram calls
 * loadShader once per stage, links both stages, and then deletes the shader objects. Both methods
 * call GLES20, so they must run on a thread with a current GL context.
 */
package com.brisavan.tuneframe;

import android.opengl.GLES20;
import android.util.Log;

public class ParticleShaderUtils {

    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // Check compile status
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A zero status means compilation failed; the info log is read before the delete because
        // it belongs to the shader object, and the caller gets 0 instead of a broken handle.
        if (compiled[0] == 0) {
            String error = GLES20.glGetShaderInfoLog(shader);
            Log.e("Shader", "Compilation failed: " + error);
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int createProgram(String vertexCode, String fragmentCode) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The program keeps what it linked, so the shader objects go now; deleting 0 is ignored.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // Check link status
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // After a failed link the program is deleted and 0 is returned, so callers should check
        // for 0 before using the result.
        if (linkStatus[0] == 0) {
            String error = GLES20.glGetProgramInfoLog(program);
            Log.e("Shader", "Linking failed: " + error);
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
