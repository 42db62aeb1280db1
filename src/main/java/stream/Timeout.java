package stream;

/**
 * Time limit of a Source or Sink.
 */
public class Timeout {
}
