package com.ss.android.cherrycamera.model;

import java.util.List;

/**
 * Partial mapping of a Cloud Vision annotate reply that keeps only label annotations; the other
 * annotation kinds are dropped.
 */
public class GoogleVision {
    /**
     {
     "description": "string",
     "score": 0,
     "topicality": 0,
     "mid": "string",
     "locations": [
     {
     "latLng": {
     "latitude": 0,
     "longitude": 0
     }
     }
     ],
     "boundingPoly": {
     "vertices": [
     {
     "x": 0,
     "y": 0
     }
     ],
     "normalizedVertices": [
     {
     "x": 0,
     "y": 0
     }
     ]
     },
     "properties": [
     {
     "name": "string",
     "value": "string"
     }
     ]
     }
     */
    public static class LabelAnnotation{
        public String description;
        /**
         * Held as a String although the sample reply shows a number, so callers must parse it
         * before comparing scores.
         */
        public String score;
        public String mid;
    }

    /**
     * {
     "labelAnnotations": [
     ],
     "landmarkAnnotations": [
     ],
     "logoAnnotations": [
     ],
     "faceAnnotations": [
     ],
     "textAnnotations": [
     ],
     "cropHintsAnnotation": {},
     "safeSearchAnnotation": {},
     "error": {},
     "webDetection": {},
     "imagePropertiesAnnotation": {},
     "fullTextAnnotation": {}
     }
     */

    public static class GVResponse{
        public List<LabelAnnotation> labelAnnotations;
    }
    /**
     * {
     "responses": [
     {
     "labelAnnotations": [],
     "landmarkAnnotations": [],
     "logoAnnotations": [],
     "faceAnnotations": [],
     "textAnnotations": [],
     "cropHintsAnnotation": {},
     "safeSearchAnnotation": {},
     "error": {},
     "webDetection": {},
     "imagePropertiesAnnotation": {},
     "fullTextAnnotation": {}
     }
     ]
     }
     */
    public static class GVResponses{
        /**
         * One entry per image in the annotate request, in request order.
         */
        public List<GVResponse> responses;
    }


}
