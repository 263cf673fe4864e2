package app.dispatch;

import app.listener.ResultListener;
import app.result.ErrorResult;
import app.result.Result;

// Hands a result to the listener of its host.
public final class ResultDispatcher implements java.lang.Runnable
{
	public final int mode;

	public final ResultHost owner;

	// Result to deliver; in the default mode a null result becomes a configuration error.
	public final Result result;

	public ResultDispatcher(ResultHost host, Result result, int mode) {
		this.mode = mode;
		this.owner = host;
		this.result = result;
	}

	@Override
	public final void run() {
		// Mode 0 passes the result through unchanged, even when it is null.
		switch (mode) {
			case 0:
				owner.getListener().onResult(result);
				break;

			default:
				ResultListener handler = owner.getListener();
				Result result = this.result;
				// The substituted error carries code 3.
				handler.onResult(result == null ? new ErrorResult("Unexpected configuration error", 3) : result);
				break;
		}
	}
}
