var MAP_MARGIN = 5000;

function boothOf(code) {
	return document.getElementById('exhibitor_' + code);
}

function addClass(element, name) {
	if (element != null) {
		element.classList.add(name);
	}
}

function removeClass(element, name) {
	if (element != null) {
		element.classList.remove(name);
	}
}

function onExhibitorClick(code, lx, ly, width) {
	addClass(boothOf(code), 'highlight');
	nativeIF.onExhibitorClick(code);
}

function removeHighlighColor(code) {
	removeClass(boothOf(code), 'highlight');
}

function setBookmarkColor(code) {
	var booth = boothOf(code);
	removeClass(booth, 'default');
	addClass(booth, 'bookmark');
}

function removeBookmarkColor(code) {
	var booth = boothOf(code);
	removeClass(booth, 'bookmark');
	addClass(booth, 'default');
}

function initMargin(mapWidth, mapHeight, code) {
	var map = document.getElementById('whole_screen');
	if (map == null) {
		return;
	}
	map.style.margin = MAP_MARGIN + 'px';
	document.body.style.width = (mapWidth + MAP_MARGIN * 2) + 'px';
	document.body.style.height = (mapHeight + MAP_MARGIN * 2) + 'px';
	addClass(boothOf(code), 'highlight');
}

function onMarkerClick(placeId) {
	Android.onMarkerClick(String(placeId));
}

window.addEventListener('load', function() {
	var map = document.getElementById('whole_screen');
	if (map == null) {
		return;
	}
	initMargin(map.offsetWidth, map.offsetHeight, '');
	if (window.pageXOffset == 0 && window.pageYOffset == 0) {
		window.scrollTo(MAP_MARGIN, MAP_MARGIN);
	}
});
