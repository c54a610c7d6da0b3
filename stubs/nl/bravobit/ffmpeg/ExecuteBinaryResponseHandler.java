// Stand-in for an unserved library (see the README's list of stand-ins).
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
}
