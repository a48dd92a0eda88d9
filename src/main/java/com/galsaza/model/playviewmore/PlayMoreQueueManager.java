package com.galsaza.model.playviewmore;

public class PlayMoreQueueManager {
}
