package com.df.dogsledsaga;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.gameservice.IGameService;
import com.df.dogsledsaga.gameservice.ISaveService;

/**
 * Android start: hosts the game with Google Play Games sign-in, achievements and the Drive save
 * service, and forwards the activity's lifecycle and results to the game service.
 */
public class MainActivity extends AndroidApplication {
	GooglePlayGameService playGameService;
	DogSledSaga game;

	@Override protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playGameService = new GooglePlayGameService(this);
		playGameService.onCreate(this);
		// Saves go under the app's external files folder, which libGDX's external files use.
		game = new DogSledSaga("dogsledsaga/", new CursorHelperStub()) {
			@Override public IGameService createGameService () {
				return playGameService;
			}

			@Override public Array<ISaveService> createSaveServices () {
				Array<ISaveService> services = super.createSaveServices();
				services.add(playGameService.getSaveService());
				return services;
			}
		};
		initialize(game, new AndroidApplicationConfiguration());
	}

	@Override protected void onStart () {
		super.onStart();
		playGameService.onStart();
	}

	@Override protected void onStop () {
		super.onStop();
		playGameService.onStop();
	}

	@Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		playGameService.onActivityResult(requestCode, resultCode, data);
	}
}
