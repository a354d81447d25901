/*
 * Picks the MessageWriter an OutputBuffer uses to send its messages.
 */
package adobe.postgresql.jdbc.postcore.stream;

public enum WriteMode {

	/**
	 * DEFAULT hands every buffer the one field-less DirectWriter; PARALLEL builds a new writer,
	 * with its thread, per call.
	 */
	DEFAULT(new DirectWriter()), PARALLEL(null) {

		@Override
		public MessageWriter writerFor(OutputBuffer out) {
			return new ParallelWriter(out);
		}

	};

	private final MessageWriter writer;

	private WriteMode(MessageWriter writer) {
		this.writer = writer;
	}

	public MessageWriter writerFor(OutputBuffer out) {
		return this.writer;
	}

}
