/*
 * Builds a topic from text payloads, turning each into a TextMessageStep when steps are requested.
 * Payloads come from the varargs constructors or are appended with add; plain strings are wrapped
 * in a default config with one segment. Setup and cleanup do nothing and advancing is always
 * allowed.
 */
package com.df.dogsledsaga.messages.topics;

import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.TextMessageStep;

public class GenericTextMessageTopic implements IMessageTopic
{
	private Array<Text.TextPayload> textPayloads;

	public GenericTextMessageTopic(Text.TextPayload... textPayloads) {
		this.textPayloads = new Array<>(textPayloads);
	}

	/**
	 * this constructor takes strings and wraps each in a default config and one segment. use for convenience when changing colors is not necessary
	 */
	public GenericTextMessageTopic(String... strings) {
		this.textPayloads = new Array<>(strings.length);
		for (String string : strings) {
			this.textPayloads.add(new Text.TextPayload(new Text.TextConfig(), new Text.TextSegment(string)));
		}
	}

	/**
	 * Starts with no payloads, for filling through add.
	 */
	public GenericTextMessageTopic() {
		this.textPayloads = new Array<>();
	}

	public void add(String string) {
		this.add(new Text.TextPayload(new Text.TextConfig(), new Text.TextSegment(string)));
	}

	public void add(Text.TextPayload payload) {
		this.textPayloads.add(payload);
	}

	@Override public Array<MessageStep> getMessageSteps() {
		// Fresh steps are built on every call, in payload order, from the same payload objects.
		Array<MessageStep> steps = new Array<>(textPayloads.size);

		for (Text.TextPayload textPayload : textPayloads) {
			steps.add(new TextMessageStep(textPayload));
		}

		return steps;
	}

	@Override public void setupTopic(World world) {

	}

	@Override public boolean allowAdvance(World world) {
		return true;
	}

	@Override public void cleanUpTopic(World world) {

	}
}
